/*
 * Drives the "mine" tab: it fills the profile header, voice intro, visitor and liker counters,
 * monologue text and a three-column menu grid from the cached user, and re-runs that fill when
 * login, registration-return or update events arrive. refreshUserInfo stores a snapshot in
 * userInfo, and loadData, the phone-card click and the update handler read that field afterwards,
 * so they rely on a refresh having run first. Clicks either open other screens directly or first
 * call the server and pass the parsed reply along as a Serializable extra. The invite flow stores
 * its dialog, sends an image to WeChat through the open SDK, and finishes when a TAG_SHARE_SUCCESS
 * event carries the same share label.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.belbetro.jianduixiang.MyApplication;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.activity.setting.Setting_Account_Activity;
import com.belbetro.jianduixiang.activity.setting.Setting_MainActivity;
import com.belbetro.jianduixiang.activity.shequ.SheQu_ZhiXunActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.modeview.Mine_Item1;
import com.belbetro.jianduixiang.entity.AnQuan;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.common.CommParam;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.utils.GiftSelectListener;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.VoicePlayer;
import com.belbetro.jianduixiang.utils.AnalyticsHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_my)
public class Home_Mine_Fragment extends BaseFragment {
    @ViewInject(R.id.mengban)
    private TextView mengban;
    @ViewInject(R.id.tv_voice_time)
    private TextView tv_voice_time;
    @ViewInject(R.id.tv_xiugai)
    private TextView tv_xiugai;
    @ViewInject(R.id.iv_donghua)
    private ImageView iv_donghua;
    @ViewInject(R.id.iv_donghua1)
    private ImageView iv_donghua1;
    @ViewInject(R.id.cl_yuyin)
    private LinearLayout cl_yuyin;
    @ViewInject(R.id.cl_yuyin2)
    private LinearLayout cl_yuyin2;
    @ViewInject(R.id.jump_to_lixianfangshi)
    private View jump_to_lixianfangshi;
    @ViewInject(R.id.tv_lingyaoshi)
    private TextView tv_lingyaoshi;
    @ViewInject(R.id.ll_zhixun)
    private FrameLayout ll_zhixun;
    @ViewInject(R.id.iv_beijing)
    private ImageView iv_beijing;
    @ViewInject(R.id.tv_zhixunt)
    private TextView tv_zhixunt;
    @ViewInject(R.id.tv_zhixunc)
    private TextView tv_zhixunc;
    @ViewInject(R.id.jump_jindu)
    private TextView jump_jindu;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Created on the first successful refresh and reused afterwards; later refreshes only notify
     * it, because it wraps the same items list.
     */
    private BaseRecyclerAdapter adapter;
    @ViewInject(R.id.tv_dubai)
    private TextView tvDubai;
    @ViewInject(R.id.tv_fangke)
    private TextView tvFangke;
    @ViewInject(R.id.tv_xihuan)
    private TextView tvXihuan;
    @ViewInject(R.id.iv_head)
    private ImageView ivHead;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.shouye_shiming)
    private ImageView shouyeShiming;
    @ViewInject(R.id.shouye_shipin)
    private ImageView shouyeShipin;
    @ViewInject(R.id.iv_dengji)
    private ImageView ivDengji;
    @ViewInject(R.id.iv_fangke_img)
    private ImageView iv_fangke_img;
    /**
     * Snapshot taken from CommParam at each refresh; it stays null until a refresh finds a user,
     * and the click handlers and loadData read it without fetching it again.
     */
    private UserInfo userInfo;
    @ViewInject(R.id.my_lixianfangshi)
    private TextView my_lixianfangshi;
    @ViewInject(R.id.iv_fangke_point)
    private ImageView iv_fangke_point;
    @ViewInject(R.id.iv_love_point)
    private ImageView iv_love_point;
    @ViewInject(R.id.iv_my_guanzhu)
    private ImageView iv_my_guanzhu;
    /**
     * Invite dialog handed back by the selection callback; kept here so onShareSuccess can dismiss
     * it once the share is reported.
     */
    Dialog dialog;
    /**
     * The same list instance is given to the adapter, so clearing or adding here changes the
     * adapter's data directly.
     */
    ArrayList<ViewItem> items = new ArrayList<>();

    /**
     * Binds only type-1 rows as Mine_Item1 entries; rows of any other type are left exactly as
     * inflated.
     */
    ItemBinder itemBinder = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem viewItem, int pos) {
            if (viewItem.gettype() == 1) {
                Mine_Item1 data = (Mine_Item1) viewItem.getdata();
                ConstraintLayout ctl_item = holder.getView(R.id.ctl_item);
                ImageView iv_img = holder.getView(R.id.iv_img);
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_status = holder.getView(R.id.tv_status);

                iv_img.setImageResource(data.getImg());
                String title = data.getTitle();
                tv_title.setText(title);
                String status = data.getStatus();
                // A status of "1" hides the badge. Any other value, including the text "null",
                // shows 待认证 for the 我的认证 row and 待测试 for every other title.
                switch (status) {
                    case "1":
                        tv_status.setVisibility(View.GONE);
                        break;
                    default:
                        tv_status.setVisibility(View.VISIBLE);
                        switch (title) {
                            case "我的认证":
                                tv_status.setText("待认证");
                                break;
                            default:
                                tv_status.setText("待测试");
                                break;
                        }
                        break;
                }
                // The listener captures the title, and onItemClick dispatches on it, so titles
                // added in refreshUserInfo must match the case labels character for character.
                ctl_item.setOnClickListener(v -> {
                    onItemClick(title, v);
                });
            }
        }

        // A title with no matching case, such as a new menu row, does nothing when tapped.
        private void onItemClick(String title, View v) {
            switch (title) {
                case "会员服务":
                    UserResourceHelper.openVipPage(activity, "6");
                    break;
                case "恋爱人格":
                    String mbti_status = getUserInfo().getMbti_status();
                    // Only an exact "1" counts as tested. A tested user opens the test screen with
                    // their uid in a clear-top start; everyone else gets a plain push-left start
                    // with no extras.
                    boolean ceshi = mbti_status != null && mbti_status.equals("1");
                    if (ceshi) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", getUserInfo().getUid());
                        startActivityClearTop(Mine_CeShiActivity.class, bundle);
                    } else {
                        startActivityPushLeft(Mine_CeShiActivity.class);
                    }
                    break;
                case "我的认证":
                    activity.startActivity(new Intent(activity, Mine_ShenFen_Activity.class));
                    break;
                case "牵线卡":
                    UserApi.openContactGift(activity);
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("");
    }

    /**
     * Event codes 1 and 2 show or hide the liker dot, 10 and 11 do the same for the visitor dot,
     * and other codes are ignored. INVISIBLE keeps the dot's layout space, so the row does not
     * shift.
     */
    @Subscriber(tag = "TAG_REFRESH_LOVE_DOT")
    private void onLoveDotRefresh(int type) {
        switch (type) {
            case 1:
                iv_love_point.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_love_point.setVisibility(View.INVISIBLE);
                break;
            case 10:
                iv_fangke_point.setVisibility(View.VISIBLE);
                break;
            case 11:
                iv_fangke_point.setVisibility(View.INVISIBLE);
                break;
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUserInfo();
        // The banner keeps a 1372:220 aspect ratio across the screen width minus a margin.
        // Multiplying before dividing avoids losing precision: with screenWidth 1080 and dp2px(32)
        // at 96, width is 984 and height is 984*220/1372 = 157 after integer division.
        int width = screenWidth - dp2px(32);
        int height = width * 220 / 1372;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        iv_beijing.setLayoutParams(lp);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loaded with Universal Image Loader using the application-wide display options, not
        // through Glide like the other images here.
        imageLoader.displayImage("https://api.example/Public/pullWire/mine_banner_center.png", iv_beijing, MyApplication.getInstance().displayImageOptions);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void refreshUserInfo() {
        userInfo = CommParam.getInstance().getUser();
        // Everything up to the final channel check is skipped when there is no cached user or the
        // host activity is finishing or destroyed, so image loads never start on a dead activity.
        if (null != userInfo && null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
            String head = userInfo.getHead_img();
            GlideImageLoader.getInstance().loadImageCropped(activity, head, ivHead);
            String shenhe = userInfo.getExamine_head_img();
            LogUtil.logDebug("examine_head_img", "examine_head_img=" + shenhe);
            boolean shenghezhong = shenhe.equals("1");
            LogUtil.logDebug("examine_head_img", "head=" + head);
            LogUtil.logDebug("examine_head_img", "shenghezhong=" + shenghezhong);
            // The overlay appears for a default avatar or a head image under review. When both are
            // true the review text wins, because shenghezhong is tested first.
            if (head.contains("default_") || shenghezhong) {
                if (shenghezhong) {
                    mengban.setText("审核中");
                } else {
                    mengban.setText("上传头像\n获得曝光");
                }
                mengban.setVisibility(View.VISIBLE);
            } else {
                mengban.setVisibility(View.GONE);
            }

            String iv_voice = userInfo.getVoice();

            String voice_status = userInfo.getVoice_status();
            // An approved voice lets the edit label post TAG_UP_VOICE. Otherwise it reads 审核中 and
            // gets an empty listener, which replaces any listener set by an earlier refresh so it
            // stops posting.
            if (voice_status != null && voice_status.equals("1")) {
                tv_xiugai.setText("修改");
                tv_xiugai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post("", "TAG_UP_VOICE");
                    }
                });
            } else {
                tv_xiugai.setText("审核中");
                tv_xiugai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            LogUtil.logDebug("rate", "getRate:" + userInfo.getRate());
            jump_jindu.setText(userInfo.getRate() + "%");

            // A null or empty voice path shows the record prompt and hides the edit label whatever
            // the status branch above chose. Otherwise the player row shows the duration, for
            // example 15 becomes 15''.
            boolean noRecord = iv_voice == null || iv_voice.equals("");
            if (noRecord) {
                cl_yuyin.setVisibility(View.VISIBLE);
                cl_yuyin2.setVisibility(View.GONE);
                tv_xiugai.setVisibility(View.GONE);
                cl_yuyin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post("", "TAG_UP_VOICE");
                    }
                });
            } else {
                cl_yuyin2.setVisibility(View.VISIBLE);
                cl_yuyin.setVisibility(View.GONE);
                tv_xiugai.setVisibility(View.VISIBLE);
                iv_donghua.setImageResource(R.mipmap.common_img_voice_pause);
                tv_voice_time.setText(userInfo.getVoice_time() + "''");
                cl_yuyin2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored voice is a relative path, so the server base address is
                        // prefixed before playback. The second icon is passed along for the
                        // playing animation.
                        String voice = "https://api.example" + iv_voice;
                        VoicePlayer.playWithSecondIcon(activity, voice, "我的语音", iv_donghua, iv_donghua1);
                    }
                });
            }

            // The constant-first equals treats a null flag as false: the video badge needs
            // card_car "1" and the identity badge needs examine "2".
            boolean shipinrenzhen = "1".equals(userInfo.getResources().getCard_car());
            if (shipinrenzhen) {
                shouyeShipin.setVisibility(View.VISIBLE);
            } else {
                shouyeShipin.setVisibility(View.GONE);
            }

            String status = userInfo.getResources().getExamine();
            boolean shiminrenzhen = "2".equals(status);
            if (shiminrenzhen) {
                shouyeShiming.setVisibility(View.VISIBLE);
            } else {
                shouyeShiming.setVisibility(View.GONE);
            }

            tvName.setText(TextUtil.nullToEmptyTrim(userInfo.getNack_name()));
            int vipdengji = userInfo.getVipdengji();
            // A level of 0 hides the level icon; any other level loads the icon URL from viptou.
            if (vipdengji == 0) {
                ivDengji.setVisibility(View.GONE);
            } else {
                GlideImageLoader.getInstance().loadImageWithPlaceholder(activity, userInfo.getViptou(), ivDengji);
            }

            int lastVisitCount = userInfo.getVisitCount();
            // The red dot appears whenever the server count differs from the value stored under
            // visitCount, with 0 as the default when nothing is stored. For example, server 5 and
            // stored 3 show the dot and the text 看过我的人·5. A server count of 0 hides the dot and
            // leaves the avatar and text as they were.
            int localVisitCount = (int) SpUtils.get(activity, "visitCount", 0);
            if (lastVisitCount == 0) {
                iv_fangke_point.setVisibility(View.INVISIBLE);
            } else {
                if (lastVisitCount == localVisitCount) {
                    iv_fangke_point.setVisibility(View.INVISIBLE);
                } else {
                    iv_fangke_point.setVisibility(View.VISIBLE);
                }
                String fangkeheadstr = userInfo.getVisitHeadImg();
                if (fangkeheadstr != null && !fangkeheadstr.equals("")) {
                    String url = "https://api.example" + fangkeheadstr;
                    Glide.with(activity).load(url).into(iv_fangke_img);
                }
                tvFangke.setText("看过我的人·" + lastVisitCount);
            }

            int lastLoveCount = userInfo.getCollection_count();
            // Same rule as the visitor counter, compared against the value stored under lovemenum,
            // and it fills the liker avatar and the 喜欢我的人 text.
            int localLoveCount = (int) SpUtils.get(activity, "lovemenum", 0);
            if (lastLoveCount == 0) {
                iv_love_point.setVisibility(View.INVISIBLE);
            } else {
                if (lastLoveCount == localLoveCount) {
                    iv_love_point.setVisibility(View.INVISIBLE);
                } else {
                    iv_love_point.setVisibility(View.VISIBLE);
                }
                String guanzhustr = userInfo.getCollection();
                if (guanzhustr != null && !guanzhustr.equals("")) {
                    String url = "https://api.example" + guanzhustr;
                    Glide.with(activity).load(url).into(iv_my_guanzhu);
                }
                tvXihuan.setText("喜欢我的人·" + lastLoveCount);
            }

            Resources resources = userInfo.getResources();
            String card_car = resources.getCard_car();
            String examine = resources.getExamine();
            // Three columns with vertical scrolling turned off, so the grid does not scroll on its
            // own.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerView.setLayoutManager(gridLayoutManager);
            // Clearing first keeps the list at exactly four rows; without it each refresh would
            // append four more. Notifying right away keeps the adapter in step with the emptied
            // list before it is refilled.
            if (adapter != null) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
            items.add(new Mine_Item1(R.mipmap.mine_icon_vip_list, "会员服务", "1"));
            // Concatenating with "" turns a null card_car into the text "null", so consulta is
            // never null. The certification row is "1" when card_car is "1" or examine is "2", and
            // "2" otherwise.
            String consulta = card_car + "";
            items.add(new Mine_Item1(R.mipmap.home_tab_shiming_only, "我的认证", (consulta != null && consulta.equals("1")) || (examine != null && examine.equals("2")) ? "1" : "2"));
            // A null mbti_status becomes "null" here, which the binder treats as not "1", so the
            // row shows 待测试.
            items.add(new Mine_Item1(R.mipmap.mine_icon_mbti, "恋爱人格", userInfo.getMbti_status() + ""));
            items.add(new Mine_Item1(R.mipmap.sevrise_card_contact, "牵线卡", "1"));
            if (null == adapter) {
                adapter = new BaseRecyclerAdapter(activity, items, itemBinder);
                recyclerView.setAdapter(adapter);
            } else {
                // The refill is announced on a posted runnable, so the notify runs on a later pass
                // of the view's message queue rather than inside this method.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            String expand6 = userInfo.getExpand6();
            // An empty value and the literal "0" both count as not filled in for the
            // contact-method label.
            if (expand6 == null || expand6.equals("") || expand6.equals("0")) {
                my_lixianfangshi.setText("未填写");
            } else {
                my_lixianfangshi.setText("已填写");
            }

            String neihan = userInfo.getAudit_text();
            // A pending monologue takes precedence over the approved recommendation. If both are
            // empty, tvDubai keeps whatever text it had before.
            if (neihan != null && !neihan.equals("")) {
                neihan = "独白  " + neihan;
                // The check runs after the 4-character prefix is added. A 50-character text gives
                // 54 characters, which are cut to 40 plus an ellipsis, and the 7-character review
                // suffix is then appended, for 48 in total.
                if (neihan.length() > 40) {
                    neihan = neihan.substring(0, 40) + "…";
                }
                neihan += "  (审核中)";
                SpannableString spantext = new SpannableString(neihan);
                AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(30);
                // The last five characters are exactly "(审核中)"; they get a 30-pixel size and a
                // lighter grey. The span at 0 to 3 greys 独白 and the first space of the prefix.
                spantext.setSpan(fontSizeSpan, neihan.length() - 5, spantext.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#cccccc"));
                spantext.setSpan(colorSpan1, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spantext.setSpan(colorSpan2, neihan.length() - 5, spantext.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvDubai.setText(spantext);
            } else {
                neihan = userInfo.getResources().getRecommendation();
                if (neihan != null && !neihan.equals("")) {
                    neihan = "独白  " + neihan;
                    SpannableString spantext = new SpannableString(neihan);
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
                    spantext.setSpan(colorSpan1, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tvDubai.setText(spantext);
                }
            }

            // The contact-method entry is visible only when contact_switch is "1". The channel
            // check at the end of the method runs afterwards and sets the final visibility.
            String contact_switch2 = userInfo.getContact_switch();
            if (contact_switch2 != null && contact_switch2.equals("1")) {
                jump_to_lixianfangshi.setVisibility(View.VISIBLE);
            } else {
                jump_to_lixianfangshi.setVisibility(View.GONE);
            }
            tv_lingyaoshi.setText(userInfo.getReceive_key() + "");
            String zhixun = userInfo.getPull_wire();
            // The card is shown only when pull_wire has content; its title is concatenated with ""
            // so that a null title displays as text.
            if (zhixun != null && !zhixun.equals("")) {
                ll_zhixun.setVisibility(View.VISIBLE);
                tv_zhixunt.setText(userInfo.getPull_wire_title() + "");
                tv_zhixunc.setText(userInfo.getPull_wire_text());
            } else {
                ll_zhixun.setVisibility(View.GONE);
            }
        } else {
            jump_to_lixianfangshi.setVisibility(View.GONE);
        }
        // This check runs whether or not a user was found and comes last, so it decides the
        // entry's final visibility: hidden when the analytics channel contains "oppo", visible
        // otherwise.
        if (AnalyticsHelper.getChannel(activity).contains("oppo")) {
            jump_to_lixianfangshi.setVisibility(View.GONE);
        } else {
            jump_to_lixianfangshi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 opens the likers list and type 2 the visitors list; other values do nothing.
     */
    private void jumpToActivity(int type) {
        switch (type) {
            case 1:
                startActivityPushLeft(Mine_LoveMeActivity.class);
                break;
            case 2:
                startActivityPushLeft(Mine_FangKeActivity.class);
                break;
        }
    }


    @Override
    protected void loadData() {
        // Needs a prior refreshUserInfo that found a user, because the per-user key below is built
        // from userInfo's uid.
        if (null == activity || activity.isFinishing() || userInfo == null) return;
        // The flag is stored per uid, and the default "0" means the automatic dialog has not been
        // shown. It is set to "1" before the dialog opens, so the dialog shows once per uid while
        // the stored flag lasts, and only when expand6 is empty.
        String alreadyhide = SpUtils.get(activity, "jdx_lianxifangshiauto_" + userInfo.getUid(), "0").toString();
        if (alreadyhide.equals("") || alreadyhide.equals("0")) {
            boolean isMan = userInfo != null;
            if (isMan) {

                String expand6 = userInfo.getExpand6();
                if (expand6 == null || expand6.equals("")) {
                    SpUtils.put(activity, "jdx_lianxifangshiauto_" + userInfo.getUid(), "1");
                    new DialogHelper(activity).showLixianAutoDialog(activity, userInfo.getExpand6());
                }
            }
        }
    }

    @Override
    protected void onUserHidden() {
        super.onUserHidden();
        // Stops voice playback so the intro does not keep playing after the tab is hidden.
        VoicePlayer.stop();
    }

    /**
     * Both events only trigger a full refresh; their payloads are ignored.
     */
    @Subscriber(tag = "login_suc")
    private void onLoginSuccess(String evdata) {
        refreshUserInfo();
    }

    @Subscriber(tag = "TAG_ZHUCEFANHUI")
    private void onRegisterBack(int evdata) {
        refreshUserInfo();
    }

    @Event(R.id.my_anquan)
    private void onAntiFraudClick(View view) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        // Only a reply with what 0 is handled. Its "alldata" JSON is parsed into AnQuan and passed
        // as the "anquan" extra, and other outcomes leave the user on this screen.
        new HttpRequest(activity, "https://api.example/api.php/AntiFraud/lists", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("alldata");
                        Gson gson = new Gson();
                        AnQuan anQuan = gson.fromJson(data, new TypeToken<AnQuan>() {
                        }.getType());
                        LogUtil.logDebug("AntiFraud", "anQuan" + anQuan.toString());
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("anquan", anQuan);
                        startActivityClearTop(Mine_AnQuan_Activity.class, bundle2);
                        break;
                }
            }
        });
    }

    /**
     * Opens the public details page for the user's own resource id.
     */
    @Event(R.id.shouye_shiming)
    private void onResourceCardClick(View view) {
        String rid = getUserInfo().getResources().getRid();
        UserResourceHelper.openUserDetails(activity, rid);
    }

    @Event(R.id.card_shiming_jump)
    private void onResourceClick(View view) {
        String rid = getUserInfo().getResources().getRid();
        loadResourceDetail(rid);
    }

    /**
     * The request asks for page 1 of the resource view with version "1". On success the "data"
     * JSON becomes a UserDetailsBean passed to the edit screen.
     */
    private void loadResourceDetail(String rids) {
        RequestParams params = new RequestParams();
        params.put("rid", rids);
        params.put("version", "1");
        params.put("page", "1");
        params.put("ucode", getUcode());
        new HttpRequest(activity, "https://api.example/api.php/Resources/resources_view", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        String data = msg.getData().getString("data");
                        LogUtil.logDebug("detials", "data=" + data.toString());
                        // An empty body and the text "null" are both treated as no data. A parse
                        // failure is caught and only skips the navigation.
                        if (!data.equals("") && !data.equals("null")) {
                            try {
                                Gson gson = new Gson();
                                UserDetailsBean resource = gson.fromJson(data, UserDetailsBean.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", resource);
                                startActivityClearTop(Mine_Edit_Activity.class, bundle);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                        break;
                }
            }
        });
    }

    @Event(R.id.img_photo)
    private void onPhotoClick(View view) {
        activity.startActivity(new Intent(activity, Mine_PhotoActivity.class));
    }

    @Event(R.id.my_invite)
    private void onInviteClick(View view) {
        new DialogHelper(activity).showInviteDialog(new GiftSelectListener<String, Dialog>() {
            @Override
            public void accept(String type, Dialog data) {
                // The dialog is kept before the install check, so it is stored even when WeChat is
                // missing and the share stops with a toast.
                dialog = data;
                boolean install = isWechatInstalled();
                if (!install) {
                    ToastUtils.show(activity, "检测到您尚未安装微信，请确认后再试");
                    return;
                }
                // 好友 sends to a chat (scene flag 0) and 朋友 to the timeline (1); other labels do
                // nothing.
                switch (type) {
                    case "好友":
                        shareWechat(0);
                        break;
                    case "朋友":
                        shareWechat(1);
                        break;
                }
            }
        });
    }

    @Event(R.id.fangke_jump)
    private void onFangkeClick(View view) {
        jumpToActivity(2);
    }

    @Event(R.id.lovme_jump)
    private void onLoveMeClick(View view) {
        jumpToActivity(1);
    }

    @Event(R.id.jiyu_jump)
    private void onJiYuClick(View view) {
        startActivityPushLeft(Mine_JiYuActivity.class);
    }

    @Event(R.id.my_setting)
    private void onSettingClick(View view) {
        activity.startActivity(new Intent(activity, Setting_MainActivity.class));
    }

    @Event(R.id.my_account)
    private void onAccountClick(View view) {
        startActivityPushLeft(Setting_Account_Activity.class);
    }

    @Event(R.id.lixian_auto_jump)
    private void onPhoneCardClick(View view) {
        // Reads the cached user, so it relies on a refresh having found one.
        new DialogHelper(activity).showLixianDialog(activity, userInfo.getPhone(), userInfo.getExpand6());
    }

    @Subscriber(tag = "update_info")
    private void onUpdateInfo(Bundle bundle) {
        // Missing keys fall back to "" so the string switch never receives null for an absent tag.
        String tag = "";
        if (bundle.containsKey("tag")) {
            tag = bundle.getString("tag");
        }
        String data = "";
        if (bundle.containsKey("data")) {
            data = bundle.getString("data");
        }
        switch (tag) {
            case "expand6":
                // When expand6 is cleared and the resource still has open_phone "1", the server is
                // asked to set open_phone to "0".
                if (data == null || data.equals("")) {
                    String shifoukaijilianxifangshi = userInfo.getResources().getOpen_phone();
                    if (shifoukaijilianxifangshi != null && shifoukaijilianxifangshi.equals("1")) {
                        UserApi.editOpenPhone(activity, "open_phone", "0");
                    }
                }
                break;
        }
    }

    @Event(R.id.ll_zhixun)
    private void onZhixunClick(View view) {
        activity.startActivity(new Intent(activity, SheQu_ZhiXunActivity.class));
    }

    /**
     * The full image is sent as the media object, with a 200x213 scaled copy as the thumbnail. The
     * scaled copy is made before the original is recycled, because it is built from the original.
     */
    public void shareWechat(int i) {

        LogUtil.logDebug("wechatShare", "flag=" + i);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.mine_share_pic);
        WXImageObject imgObj = new WXImageObject(b);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, 200, 213, true);
        b.recycle();
        // toJpegBytes crops the 200x213 thumbnail to its top-left 200x200 square and recycles the
        // scaled bitmap.
        msg.thumbData = toJpegBytes(scaledBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeRequestId("imgshareappdata");
        req.message = msg;
        // 0 targets a chat session; any other value targets the timeline.
        req.scene = i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // The label is stored so onShareSuccess can tell this invite share apart by comparing it
        // with the event's string.
        AppState.shareType = "邀请";
        MyApplication.wxApi.sendReq(req);
    }


    @Subscriber(tag = "TAG_SHARE_SUCCESS")
    private void onShareSuccess(String sharefor) {
        // Only the 邀请 label is handled: the stored dialog is dismissed and receiveKey is
        // requested. When the server replies with what 0, the key count text is cleared.
        if (sharefor.equals("邀请")) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode());
            new HttpRequest(activity, "https://api.example/api.php/commodity/receiveKey", params, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    if (msg.what == 0) {
                        tv_lingyaoshi.setText("");
                    }
                }
            });
        }
    }

    /**
     * Draws the top-left square whose side is the shorter edge into a new RGB_565 bitmap, which
     * has no alpha, then returns it as JPEG bytes at quality 100. Source and destination
     * rectangles match, so the pixels are copied without scaling: a 200x213 input gives a 200x200
     * crop. Both bitmaps are recycled, the input only when recycle is true.
     */
    public static byte[] toJpegBytes(Bitmap bitmap, boolean recycle) {
        // 按短边裁成正方形的Bitmap
        Bitmap newBitmap;
        int newSize;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            newSize = bitmap.getWidth();
        } else {
            newSize = bitmap.getHeight();
        }
        newBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);
        // On the normal path the body runs once: closing a ByteArrayOutputStream has no effect, so
        // the return is reached.
        while (true) {
            // 调用drawBitmap()函数绘制图片
            canvas.drawBitmap(bitmap, new Rect(0, 0, newSize, newSize), new Rect(0, 0, newSize, newSize), null);
            if (recycle) {
                bitmap.recycle();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            newBitmap.recycle();
            byte[] array = baos.toByteArray();
            try {
                baos.close();
                return array;
            } catch (Exception e) {
                newSize = bitmap.getHeight();
            }

        }

    }

    /**
     * Appends the current millisecond time to the prefix, for example "imgshareappdata" at 1000 ms
     * gives imgshareappdata1000. A null prefix yields only the digits.
     */
    private String makeRequestId(String str) {
        long val = System.currentTimeMillis();
        return str == null ? String.valueOf(val) : str + val;
    }
}
