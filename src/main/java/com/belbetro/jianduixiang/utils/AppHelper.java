/*
 * Static helpers for an Android app, plus a small instance part built around one Activity. The
 * static methods format values into TextViews, build ImageViews, set list-footer and
 * payment-option visibility, and turn the entries in AppState.saixuan into option lists. Other
 * static methods handle session steps such as logout, opening the login screen and restarting
 * LocationService. The instance part holds an Activity and a forceUpdate flag: checkUpdate queries
 * the server, posts a Bundle on EventBus tag "appversion" and, when forced, opens the dialog from
 * showUpdateDialog. That dialog, like logout, can post "close" on tag "exit".
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.login.Login_Main_Activity;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.FootBean;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.Option;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionPicker;
import com.belbetro.jianduixiang.service.LocationService;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.FixedDurationScroller;
import com.belbetro.jianduixiang.view.NoScrollViewPager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class AppHelper {
    /**
     * Context for the instance methods: the update dialog, the HTTP request, the version-name
     * lookup and the SpUtils read in getUserCode.
     */
    private Activity activity;
    /**
     * When true, checkUpdate also shows the update dialog on finding a new URL; when false it only
     * posts the "appversion" event.
     */
    private boolean forceUpdate;

    public AppHelper(Activity activity,boolean forceUpdate) {
        this.activity = activity;
        this.forceUpdate = forceUpdate;
    }

    /**
     * Splits on commas and shows the first two parts joined by a dash, with str appended: "18,25"
     * with suffix "x" gives "18-25x". Any parts after the second are dropped. A value with no
     * comma is shown unchanged and without the suffix; "" splits to one empty part, so the view is
     * cleared. age must not be null.
     */
    public static void setRangeText(String age,String str,TextView textview){
        String[] dd = age.split(",");
        if(dd.length>1){
            String showAge = dd[0] + "-" + dd[1]+str;
            textview.setText(showAge);
        }else{
            textview.setText(age);
        }
    }
    /**
     * Treats null, "", "null" and "0" as no date and clears the view. Otherwise the string is
     * parsed as a long. A parse failure is swallowed and leaves d at 0, which is then still
     * formatted with the dateformat42 pattern through DateUtil.
     */
    public static void setDateText(Context context,String data,TextView textview){
        if(data==null|| data.equals("")|| data.equals("null")|| data.equals("0")){
            textview.setText("");
        }else{
            long d = 0;
            try {
                d = Long.parseLong(data);
            } catch (Exception e) {
            }
            String date= DateUtil.formatDate(d,context.getString(R.string.dateformat42));
            textview.setText(date);
        }

    }

    /** 更新提醒框**/
    private void showUpdateDialog(String getUrl, final int level) {
        // Button id 2 opens the app's own market page through MarketUtils. Any other choice
        // dismisses the dialog. Only when level is above 2 does it also post "close" on tag
        // "exit". checkUpdate passes level 1, so that branch is not reached from there.
        new DialogHelper(activity).showThreeButtonDialog(2, "", activity.getString(R.string.cancel), activity.getString(R.string.sure), "", activity.getString(R.string.get_newVersion), new DialogHelper.OnDialogChoiceListener() {
            @Override
            public void onChoice(int id) {
                if (id != 2) {
                    if (level > 2) {
                        try {
                            EventBus.getDefault().post("close", "exit");
                        } catch (Exception e) {

                        }
                    }
                } else {
                    MarketUtils.getInstance().openMarketForSelf(activity);
                }
            }
        });
    }
    /**重启服务**/
    public static void restartLocationService(Activity activity) {
        // The running service is stopped first, so the following startService creates a fresh
        // instance instead of only delivering a new start command to the existing one.
        if (ClipboardUtils.isServiceRunning(activity, LocationService.class.getName())) {
            activity.stopService(new Intent(activity, LocationService.class));
        }
        activity.startService(new Intent(activity, LocationService.class));
    }

    /** 跳到登录 */
    public static void jumpToLogin(final Activity activity) {
        Intent i = new Intent(activity, Login_Main_Activity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        // The Handler binds to the calling thread's Looper, so this must run on a Looper thread
        // such as the main thread. finish() is queued to run after the current message, once
        // startActivity and the transition override have been issued.
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * Uppercase hex digits indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /** 字节数组转十六进制字符串 */
    public static String toHexString(byte[] b) {
        // 一个字节的数，
        // 转成16进制字符串
        // 需要两个16进位的数字
        // 因此，宣告一个char array，
        // 長度是輸入byte array長度的兩倍
        char[] buf = new char[b.length * 2];
        int index = 0;
        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0..255, so the shift and the mask below both give
            // indexes from 0 to 15. Without the mask, a negative byte such as -1 would shift to a
            // huge index. Example: byte -85 becomes 171, whose high nibble 10 gives 'A' and low
            // nibble 11 gives 'B', so the output is "AB". An empty array returns "".
            int bt = b[i] & 0xFF;
            buf[index++] = HEX_DIGITS[bt >>> 4];// 取字節中高 4 位的数字 转换
            buf[index++] = HEX_DIGITS[bt & 0xF];// 取字節中低 4 位的数字 转换
        }

        return new String(buf); // 返回新的字符串
    }

    /**
     * 号码字符串转成数字后变成科学计算法显示，转为普通数字字符串
     * @param phoneNum
     * return number plain string showing
     */
    public static String toPlainNumber(String phoneNum){
        // BigDecimal accepts scientific notation, so "1.5E3" becomes "1500" and "1.3912345678E10"
        // becomes "13912345678". A non-numeric string throws NumberFormatException.
        BigDecimal bigDecimal=new BigDecimal(phoneNum);
        return bigDecimal.toPlainString();
   }

    /*获取刷选的值，根据k值*/
    public static String getOptionValue(ArrayList<Option> option,String k){
        // Linear scan: on duplicate keys the first match wins, and "" comes back when no key
        // equals k.
        for(Option o:option){
            if (o.getK().equals(k)){
                return o.getV();
            }
        }
        return "";
    }
    /**
     * 设置段落色彩:切记只有一处字有色彩
     * @param start 开始
     * @param end 结束
     * @param tv
     * @param color 颜色
     */
    public static void colorRange(TextView tv,int color,int start,int end){
        // The builder is made from the plain string, so any spans already on the view are dropped.
        // Calling this twice therefore leaves only the last range colored. start and end must lie
        // within the text, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString());
        style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }

    /*几部分设置颜色 */
    public static void  colorRanges(TextView tv,int color,List<Integer> args){
        // Also starts from the plain string, so earlier spans on the view are discarded and only
        // the ranges in args end up colored.
        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString());
        for(int i=0;i<args.size();i++){
            // Each pass reads two entries, a start and an end, because the index is advanced a
            // second time inside the call; the list must hold an even count, e.g. [0,2,5,7] colors
            // 0..2 and 5..7. Each range gets its own span object, so every range stays
            // colored.
            style.setSpan(new ForegroundColorSpan(color), args.get(i), args.get(++i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(style);
    }

    /**
     * Exact match against a fixed array that holds a single code. A null ucode returns false,
     * because equals(null) is false.
     */
    public static boolean isTestAccount(String ucode)
    {
        String[] testAccounts = new String[]{"192859"};
        for(String testAccount:testAccounts){
            if(testAccount.equals(ucode)){
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed 70dp square with 2dp padding and 10dp right and bottom margins. FIT_XY stretches the
     * image to fill the square. The LinearLayout params take effect only when the view is added to
     * a LinearLayout.
     */
    public static ImageView createFootImageView(Context context) {
        ImageView imageView = new ImageView(context);
        int padding = ClipboardUtils.dip2px(context, 2);
        imageView.setPadding(padding, padding, padding, padding);
        int w = ClipboardUtils.dip2px(context, 70);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
        lp.setMargins(0, 0, ClipboardUtils.dip2px(context, 10),
                ClipboardUtils.dip2px(context, 10));
        imageView.setLayoutParams(lp);
        imageView.setClickable(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * w and h are raw pixels. A zero w becomes 75dp, and a zero h copies w after that default, so
     * (0,0) gives a 75dp square and (100,0) gives 100x100 px. CENTER_CROP fills the box and trims
     * overflow.
     */
    public static ImageView createImageView(Context context, int w, int h) {
        ImageView imageView = new ImageView(context);
        int padding = ClipboardUtils.dip2px(context, 2);
        imageView.setPadding(padding, padding, padding, padding);
        if (w == 0)
            w = ClipboardUtils.dip2px(context, 75);
        if (h == 0)
            h = w;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.setMargins(0, ClipboardUtils.dip2px(context, 2), ClipboardUtils.dip2px(context, 10),
                ClipboardUtils.dip2px(context, 2));
        imageView.setLayoutParams(lp);
        imageView.setClickable(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * The item's data must be a FootBean, or the cast throws. The progress bar is hidden first, so
     * only the loading text shows it. Empty text removes the row (GONE), while "隐藏" hides it but
     * keeps its space. Any other text leaves ll_item's visibility as it was, which on a recycled
     * holder is the previous state. The text is set in every case.
     */
    public static void updateFooter(BaseViewHolder helper, ViewItem item) {
        FootBean footBean=(FootBean)item.getdata();
        String text=footBean.getText();
        TextView textView=(TextView)helper.getView(R.id.tv_footer);
        View progressBar=helper.getView(R.id.progressBar);
        View view=helper.getView(R.id.ll_item);
        progressBar.setVisibility(View.GONE);
        switch (text){
            case "":
                view.setVisibility(View.GONE);
                break;
            case "已经到最底端了":
                view.setVisibility(View.VISIBLE);
                break;
            case "加载中……":
                progressBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            case "隐藏":
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        textView.setText(footBean.getText());
    }



    /**
     * 根据k获取下拉列表
     * @param k
     * @return
     */
    public static ArrayList<Option> getOptionList(String k)
    {
        // Returns a new list holding the stored options, so callers can add or remove entries
        // without touching the ResourceKV's own list. Any exception during the lookup is swallowed
        // and yields an empty list.
        ArrayList<Option> list=new ArrayList<Option>();
        try{
            ResourceKV resourceKV=AppState.saixuan.getResourceKV(k);
            ArrayList<Option> option=resourceKV.getOption();
            if(option!=null){
                list.addAll(option);
            }
        }catch (Exception e){

        }
        return list;
    }
    /**
     * 根据k获取下拉列表
     * @param k
     * @param text_view
     * @return
     */
    public static ArrayList<String> loadPickerOptions(String k,OptionPicker text_view)
    {
        // Fills the ResourceKV's numlist and hands the entry to the picker. "select" uses each
        // option's value, and "number" steps from the first option's begin to its end. Unlike
        // loadFilterResource there is no try block, so lookup errors propagate to the caller.
        // Other types return an empty list, but setResource still runs.
        ArrayList<String> ll=new ArrayList<String>();


        ResourceKV resourceKV=AppState.saixuan.getResourceKV(k);
        LogUtil.log("resourcesfield","resourceKV="+resourceKV.toString());
        String type=resourceKV.getType();

        switch (type){
            case "select":
                ArrayList<Option> option=resourceKV.getOption();
                if (option!=null){
                    for(Option o:option){
                        ll.add(o.getV());
                    }
                    resourceKV.setNumlist(ll);
                }
                break;
            case "number":
                ll = new ArrayList<>();
                Option option2 = resourceKV.getOption().get(0);
                int min = option2.getBegin();
                int max = option2.getEnd();
                int step = option2.getInterval();
                // Ids "16" and "33" get ten fixed labels in place of the computed range.
                // loadFilterResource keeps the bare numbers 2 to 50 at the same positions for
                // these ids.
                if (resourceKV.getId().equals("16") || resourceKV.getId().equals("33")) {
                    ll.add("2千以上");
                    ll.add("3千以上");
                    ll.add("4千以上");
                    ll.add("5千以上");
                    ll.add("8千以上");
                    ll.add("1万以上");
                    ll.add("2万以上");
                    ll.add("3万以上");
                    ll.add("4万以上");
                    ll.add("5万以上");
                } else {
                    // The unit is appended to each step: begin 18, end 22, interval 2 and unit "x"
                    // give "18x", "20x", "22x". The end value is included when the steps land on
                    // it exactly.
                    while (min <= max) {
                        ll.add(min + resourceKV.getUnit());
                        min = min + step;
                    }
                }
                resourceKV.setNumlist(ll);
                break;
            default:break;
        }
       text_view.setResource(resourceKV);
        return ll;
    }

    /**
     * 加载过滤条件数据  k:数据库K值
     * **/
    public static ResourceKV loadFilterResource(String k){
        // This log line reads AppState.saixuan outside the try block below, so a failure here is
        // not caught.
        LogUtil.log("getDataFromDB2","GloableContact.saixuan:"+AppState.saixuan.toString());
        ResourceKV filter_res=AppState.saixuan.getResourceKV(k);
        LogUtil.log("getDataFromDB2","resourceKV:"+filter_res);

        // Everything after the lookup is inside the try block. Any failure, such as a missing type
        // or empty options, is swallowed, and filter_res is returned with whatever numlist it
        // already had, or null if the lookup found nothing.
        try {
            ArrayList<Option> option=filter_res.getOption();
            String type=filter_res.getType();
            switch (type){
                case "select":
                    if(option!=null){
                        ArrayList<String> list=new ArrayList<String>();
                        for(Option o:option){
                            list.add(o.getV());
                        }
                        filter_res.setNumlist(list);
                    }
                    break;
                case "number":
                    // Values carry no unit, unlike the picker list: begin 1, end 5 and interval 2
                    // give "1", "3", "5".
                    ArrayList<String> list = new ArrayList<>();
                    Option option2 = filter_res.getOption().get(0);
                    int min = option2.getBegin();
                    int max = option2.getEnd();
                    int step = option2.getInterval();

                    if (filter_res.getId().equals("16") || filter_res.getId().equals("33")) {
                        list.add("2");
                        list.add("3");
                        list.add("4");
                        list.add("5");
                        list.add("8");
                        list.add("10");
                        list.add("20");
                        list.add("30");
                        list.add("40");
                        list.add("50");
                    } else {
                        while (min <= max) {
                            list.add("" + min);
                            min = min + step;
                        }
                    }
                    filter_res.setNumlist(list);

                    break;
                default:break;
            }
        }catch (Exception e){
        }
        return filter_res;
    }

    public static String formatPrice(Double price){
        // Always two decimals and at least one integer digit: 2.0 gives "2.00", 0.5 gives "0.50"
        // and 3.456 gives "3.46". DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(price).toString();
    }

    public static String getEmptyText(Context context){
        // Returns "" whatever the context.
        return "";
    }

    /**
     * 检查一个字符串是否包含多字节字符，如中文或emoji
     *
     * @param str
     * @return
     */
    public static boolean hasMultiByteChars (String str) {
        int singleByteLen;
        int multiByteLen;

        try {
            // Compares the UTF-8 byte count with the UTF-16 char count. They are equal only when
            // every char is ASCII: "a中" gives 4 bytes against 2 chars and so returns true, and an
            // emoji (2 chars, 4 bytes) also returns true. UTF-8 is a required charset on the Java
            // platform, so the catch branch is not expected to run.
            singleByteLen = str.getBytes("UTF-8").length;
            multiByteLen = str.length();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        if(singleByteLen != multiByteLen){
            return true;
        }else{
            return false;
        }
    }

    public static void logout(Context context,boolean clear_data,boolean need_finish){

        // clear_data drops the in-memory user and the three stored login keys in "user_share".
        // audiologin is reset to "0" whether or not data is cleared.
        if(clear_data){

            CommParam.getInstance().setUser(null);
            SharedPreferences localSingleSp = context.getSharedPreferences("user_share", Context.MODE_PRIVATE);
            PrefsUtils.removeKey(localSingleSp,"user_detail");
            PrefsUtils.removeKey(localSingleSp,"current_pwd");
            PrefsUtils.removeKey(localSingleSp,"current_code");
        }
        SpUtils.put(context, "audiologin","0");

        Intent intent = new Intent(context, Login_Main_Activity.class);
        // NEW_TASK is required when context is not an Activity. EXCLUDE_FROM_RECENTS keeps the
        // login task out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);


        // The cast assumes an Activity. With any other context the ClassCastException is swallowed
        // and nothing is finished.
        if (need_finish)
        try{
            ((Activity)context).finish();
        }catch (Exception e){

        }
        try {
            // The broadcast on tag "exit" runs on every logout, after the login screen has been
            // started.
            EventBus.getDefault().post("close", "exit");
        } catch (Exception e) {

        }
    }


    /**
     * 将秒数格式化为 分'秒'' 形式
     */
    public static String formatAngle(String jiahao){
        // Converts a count of seconds to the ' and '' form. "125" gives 2 minutes and 5 seconds,
        // "2'5''". "120" is a whole number of minutes, so it gives "2'". Values under 60 keep the
        // input text, so "045" gives "045''". Negative values also fall below 60. Non-numeric
        // input returns "".
        try{
            int jiao_int = Integer.valueOf(jiahao);
            if(jiao_int>=60){
                if(jiao_int%60==0){
                    return (jiao_int/60)+"'";
                }else{
                    return (jiao_int/60)+"'"+(jiao_int%60)+"''";
                }
            }else{
                return jiahao+"''";
            }
        }catch (Exception e){
            return "";
        }
    }
    public static void setHexColor(TextView textView,String color){
        // Every '#' is removed, not only a leading one.
        if(color.contains("#")){
            color = color.replace("#","");
        }

        int length = color.length();
        // Six digits are read as RGB, and eight as ARGB with alpha in the first pair: "#FF8800"
        // gives rgb(255,136,0). Any other length leaves the text color unchanged. Non-hex digits
        // throw NumberFormatException.
        if(length==6){
            textView.setTextColor(Color.rgb(Integer.valueOf(color.substring(0, 2), 16),
                    Integer.valueOf(color.substring(2, 4), 16),
                    Integer.valueOf(color.substring(4, 6), 16)));
        }else if(length==8){
            textView.setTextColor(Color.argb(Integer.valueOf(color.substring(0, 2), 16),
                    Integer.valueOf(color.substring(2, 4), 16),
                    Integer.valueOf(color.substring(4, 6), 16),
                    Integer.valueOf(color.substring(6, 8), 16)));
        }


    }

    public static void setPagerScroller(NoScrollViewPager noScrollViewPager){
        try {
            // Reflection swaps ViewPager's private mScroller for a FixedDurationScroller. This
            // works only if the object is a ViewPager instance. Any missing field, access or type
            // failure is swallowed, and the pager keeps its default scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(noScrollViewPager.getContext());
            mField.set(noScrollViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public static void updatePayOptions(Activity activity,View view){
        // ox is the 18dp drawable edge converted to pixels and used for both radio buttons'
        // bounds.
        int ox = DensityUtils.dip2px(activity, 18);
        View fl_weixin;
        View fl_zhifubao;
        View fl_sanfang;
        View viewById;
        RadioButton rb_wechatpay;
        RadioButton rb_alipay;
        // With a null view the ids are searched in the Activity's content; otherwise they are
        // searched only inside the given view.
        if(view==null){
            fl_weixin = activity.findViewById(R.id.fl_weixin);
            fl_zhifubao = activity.findViewById(R.id.fl_zhifubao);
            fl_sanfang = activity.findViewById(R.id.fl_sanfang);
            viewById = activity.findViewById(R.id.xian);
            rb_wechatpay  = (RadioButton)activity.findViewById(R.id.rb_wechatpay);
             rb_alipay = (RadioButton) activity.findViewById(R.id.rb_alipay);
        }else{
            fl_weixin = view.findViewById(R.id.fl_weixin);
            fl_zhifubao = view.findViewById(R.id.fl_zhifubao);
            fl_sanfang = view.findViewById(R.id.fl_sanfang);
            viewById = view.findViewById(R.id.xian);
            rb_wechatpay  = (RadioButton)view.findViewById(R.id.rb_wechatpay);
            rb_alipay = (RadioButton) view.findViewById(R.id.rb_alipay);
        }

        UserInfo userInfo=UserInfoHelper.getCurrentUser(activity);
        String wx_pay=userInfo.getWx_pay();//是否支持微信支付
        String ali_pay=userInfo.getAli_pay();//是否支持支付宝支付
        String default_pay=userInfo.getDefault_pay();//默认支付方式1支付宝、2微信
        // default_pay "1" checks rb_alipay and "2" checks rb_wechatpay. Any other value, or null,
        // leaves both check states as they were.
        if(default_pay!=null){
            switch (default_pay){
                case "1":
                    rb_alipay.setChecked(true);
                    break;
                case "2":
                    rb_wechatpay.setChecked(true);
                    break;
            }
        }
        boolean isWeixin=false;
        boolean isAli=false;
        // A payment flag counts only when it is exactly "1"; null or any other value counts as
        // off.
        if(wx_pay!=null&&wx_pay.equals("1")){
            isWeixin=true;
        }
        if(ali_pay!=null&&ali_pay.equals("1")){
            isAli=true;
        }
        Resources res = activity.getResources();
        // The drawable is fetched again for the second button, and bounds must be set before
        // setCompoundDrawables or the image has no size.
        Drawable drawable = res.getDrawable(R.drawable.imagebutton_radiobutton);
        drawable.setBounds(0, 0,ox,ox);
        rb_wechatpay.setCompoundDrawables(null,null,drawable,null);

        Resources rees = activity.getResources();
         drawable = rees.getDrawable(R.drawable.imagebutton_radiobutton);
        drawable.setBounds(0, 0,ox,ox);
        rb_alipay.setCompoundDrawables(null,null,drawable,null);

        // The three branches are mutually exclusive. With both flags on, both rows and the xian
        // divider show and fl_sanfang hides. With one flag on, only that row shows, fl_sanfang
        // shows and that button loses its drawable. With neither on, all visibilities are left as
        // the layout had them.
        if(isWeixin&&isAli){
            fl_weixin.setVisibility(View.VISIBLE);
            viewById.setVisibility(View.VISIBLE);
            fl_zhifubao.setVisibility(View.VISIBLE);
            fl_sanfang.setVisibility(View.GONE);
        }
        if(isWeixin&&!isAli){//只有微信支付
            fl_weixin.setVisibility(View.VISIBLE);
            viewById.setVisibility(View.GONE);
            fl_zhifubao.setVisibility(View.GONE);
            fl_sanfang.setVisibility(View.VISIBLE);
            rb_wechatpay.setCompoundDrawables(null,null,null,null);
        }
        if(!isWeixin&&isAli){//只有支付宝
            fl_weixin.setVisibility(View.GONE);
            viewById.setVisibility(View.GONE);
            fl_zhifubao.setVisibility(View.VISIBLE);
            fl_sanfang.setVisibility(View.VISIBLE);
            rb_alipay.setCompoundDrawables(null,null,null,null);
        }
    }

    /**
     * Same steps as updatePayOptions, but a non-null Window is searched in place of a View.
     */
    public static void updatePayOptionsWindow(Activity activity,Window view){
        int ox = DensityUtils.dip2px(activity, 18);
        View fl_weixin;
        View fl_zhifubao;
        View fl_sanfang;
        View viewById;
        RadioButton rb_wechatpay;
        RadioButton rb_alipay;
        if(view==null){
            fl_weixin = activity.findViewById(R.id.fl_weixin);
            fl_zhifubao = activity.findViewById(R.id.fl_zhifubao);
            fl_sanfang = activity.findViewById(R.id.fl_sanfang);
            viewById = activity.findViewById(R.id.xian);
            rb_wechatpay  = (RadioButton)activity.findViewById(R.id.rb_wechatpay);
            rb_alipay = (RadioButton) activity.findViewById(R.id.rb_alipay);
        }else{
            fl_weixin = view.findViewById(R.id.fl_weixin);
            fl_zhifubao = view.findViewById(R.id.fl_zhifubao);
            fl_sanfang = view.findViewById(R.id.fl_sanfang);
            viewById = view.findViewById(R.id.xian);
            rb_wechatpay  = (RadioButton)view.findViewById(R.id.rb_wechatpay);
            rb_alipay = (RadioButton) view.findViewById(R.id.rb_alipay);
        }

        UserInfo userInfo=UserInfoHelper.getCurrentUser(activity);
        String wx_pay=userInfo.getWx_pay();//是否支持微信支付
        String ali_pay=userInfo.getAli_pay();//是否支持支付宝支付
        String default_pay=userInfo.getDefault_pay();//默认支付方式1支付宝、2微信
        if(default_pay!=null){
            switch (default_pay){
                case "1":
                    rb_alipay.setChecked(true);
                    break;
                case "2":
                    rb_wechatpay.setChecked(true);
                    break;
            }
        }
        boolean isWeixin=false;
        boolean isAli=false;
        if(wx_pay!=null&&wx_pay.equals("1")){
            isWeixin=true;
        }
        if(ali_pay!=null&&ali_pay.equals("1")){
            isAli=true;
        }
        Resources res = activity.getResources();
        Drawable drawable = res.getDrawable(R.drawable.imagebutton_radiobutton);
        drawable.setBounds(0, 0,ox,ox);
        rb_wechatpay.setCompoundDrawables(null,null,drawable,null);

        Resources rees = activity.getResources();
        drawable = rees.getDrawable(R.drawable.imagebutton_radiobutton);
        drawable.setBounds(0, 0,ox,ox);
        rb_alipay.setCompoundDrawables(null,null,drawable,null);

        if(isWeixin&&isAli){
            fl_weixin.setVisibility(View.VISIBLE);
            viewById.setVisibility(View.VISIBLE);
            fl_zhifubao.setVisibility(View.VISIBLE);
            fl_sanfang.setVisibility(View.GONE);
        }
        if(isWeixin&&!isAli){//只有微信支付
            fl_weixin.setVisibility(View.VISIBLE);
            viewById.setVisibility(View.GONE);
            fl_zhifubao.setVisibility(View.GONE);
            fl_sanfang.setVisibility(View.VISIBLE);
            rb_wechatpay.setCompoundDrawables(null,null,null,null);
        }
        if(!isWeixin&&isAli){//只有支付宝
            fl_weixin.setVisibility(View.GONE);
            viewById.setVisibility(View.GONE);
            fl_zhifubao.setVisibility(View.VISIBLE);
            fl_sanfang.setVisibility(View.VISIBLE);
            rb_alipay.setCompoundDrawables(null,null,null,null);
        }
    }

    /**
     * The view must not be null, since there is no Activity fallback. Each row's visibility
     * follows its own flag alone; the divider and fl_sanfang are not touched, and both buttons
     * keep their drawables.
     */
    public static void updatePayIcons(Activity activity,View view){
        int ox = DensityUtils.dip2px(activity, 18);
        View fl_weixin = view.findViewById(R.id.fl_weixin);
        View fl_zhifubao = view.findViewById(R.id.fl_zhifubao);
        RadioButton rb_wechatpay  = (RadioButton)view.findViewById(R.id.rb_wechatpay);
        RadioButton rb_alipay = (RadioButton) view.findViewById(R.id.rb_alipay);
        UserInfo userInfo=UserInfoHelper.getCurrentUser(activity);
        String wx_pay=userInfo.getWx_pay();//是否支持微信支付
        String ali_pay=userInfo.getAli_pay();//是否支持支付宝支付
        String default_pay=userInfo.getDefault_pay();//默认支付方式1支付宝、2微信
        if(default_pay!=null){
            switch (default_pay){
                case "1":
                    rb_alipay.setChecked(true);
                    break;
                case "2":
                    rb_wechatpay.setChecked(true);
                    break;
            }
        }
        boolean isWeixin=false;
        boolean isAli=false;
        if(wx_pay!=null&&wx_pay.equals("1")){
            isWeixin=true;
        }
        if(ali_pay!=null&&ali_pay.equals("1")){
            isAli=true;
        }
        Resources res = activity.getResources();
        Drawable drawable = res.getDrawable(R.drawable.imagebutton_radiobutton);
        drawable.setBounds(0, 0,ox,ox);
        rb_wechatpay.setCompoundDrawables(null,null,drawable,null);

        Resources rees = activity.getResources();
        drawable = rees.getDrawable(R.drawable.imagebutton_radiobutton);
        drawable.setBounds(0, 0,ox,ox);
        rb_alipay.setCompoundDrawables(null,null,drawable,null);
        if(isWeixin){
            fl_weixin.setVisibility(View.VISIBLE);
        }else{
            fl_weixin.setVisibility(View.GONE);
        }
        if(isAli){
            fl_zhifubao.setVisibility(View.VISIBLE);
        }else{
            fl_zhifubao.setVisibility(View.GONE);
        }
    }


    public  void checkUpdate() {
        RequestParams params = new RequestParams();
        // Sends device_type and user_type "1" and the current version name, so the server can
        // compare it with the latest release.
        params.add("device_type", "1");
        params.add("user_type", "1");
        params.add("number", ClipboardUtils.getVersionName(activity));
        new HttpRequest(activity,
                "/api.php/appversion/app_new", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message msg) {
                        // Only what == 0 is handled; any other result posts nothing.
                        if (msg.what == 0) {
                            Bundle reqData = msg.getData();
                            Bundle b = new Bundle();
                            // isnew starts false, so the Bundle still goes out with false when the
                            // data is missing, the JSON fails to parse or there is no usable
                            // "url".
                            b.putBoolean("isnew", false);
                            if (reqData != null) {
                                String dataString = reqData.getString("data");
                                LogUtil.log("huadong","dataString="+dataString);
                                JSONObject result_json = null;
                                try {
                                    result_json = new JSONObject(dataString);
                                    if (result_json.has("url")) {
                                        String getUrl = result_json.getString("url");
                                        // An empty or "null" url means no newer version, and the
                                        // Bundle stays at isnew false.
                                        if (getUrl.equals("") || getUrl.equals("null")) {

                                        } else {
                                            b.putBoolean("isnew", true);
                                            b.putString("url", getUrl);
                                            if (forceUpdate) {
                                                // 更新提示框
                                                showUpdateDialog(getUrl, 1);
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Posted for every what == 0 response, after the dialog if forceUpdate
                            // opened one.
                            try {
                                EventBus.getDefault().post(b, "appversion");
                            } catch (Exception e) {

                            }


                        }

                    }
                });
    }
    public String getUserCode(){
        // Reads "jdx_ucode" with "" as the default, so an unset code returns "".
        return  SpUtils.get(activity, "jdx_ucode", "").toString();
    }
}
