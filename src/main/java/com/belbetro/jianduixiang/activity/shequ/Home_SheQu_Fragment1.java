/*
 * Shows a community home page as a four-column RecyclerView grid built from one server response: a
 * banner row, four entry cards, two picture cards, one SheQu_Item4 row and a list of anonymous
 * topic bars. onViewCreated creates the adapter over the shared items list and then requests the
 * page. The response callback rebuilds items and notifies the adapter, and itemListener binds each
 * row by its type and wires its clicks. A click either starts another screen directly or first
 * makes a request whose reply decides what to open. A tagged event shows a dialog of the topic
 * bars once per user, loading the page first if items is still empty.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.activity.base.WebViewActivity;
import com.belbetro.jianduixiang.activity.home.Home_CourierActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_AnQuan_Activity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.modeview.AnonymityBar;
import com.belbetro.jianduixiang.adapter.base.modeview.SheQu_Item0;
import com.belbetro.jianduixiang.adapter.base.modeview.SheQu_Item2;
import com.belbetro.jianduixiang.adapter.base.modeview.SheQu_Item3;
import com.belbetro.jianduixiang.adapter.base.modeview.SheQu_Item4;
import com.belbetro.jianduixiang.adapter.base.modeview.ZhengHunQiang;
import com.belbetro.jianduixiang.entity.AnQuan;
import com.belbetro.jianduixiang.entity.FindImage;
import com.belbetro.jianduixiang.entity.Resources;
import com.belbetro.jianduixiang.entity.SheQu;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.gallery.BannerViewPager_LunBo;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Row order in items matters. The span lookup and the binder read rows by adapter position, and
 * the topic bars at the end of items are the same objects held in nmbList.
 */
@ContentView(R.layout.fragment_sq1)
public class Home_SheQu_Fragment1 extends BaseFragment {

    @ViewInject(R.id.xlb_nmb_listview)
    private RecyclerView recyclerView;

    private BaseRecyclerAdapter adapter ;

    /**
     * Publish flag from the last page response. The binder shows the badge on the "征婚墙" card
     * whenever this is not "1". It is null until the first response arrives, and it is set before
     * any rows from that response are bound.
     */
    String zhqFb;
    /**
     * User id used in the per-user preference key "shequ_" + uid. It keeps its last value, or "",
     * when no user info is available.
     */
    String uid = "";

    /**
     * Backing list shared by the adapter, the span lookup and onPopupEvent. It is cleared and
     * refilled in place, so the adapter, which was given this same list, shows the new rows after
     * notifyDataSetChanged.
     */
    ArrayList<ViewItem> items = new ArrayList<>();
    /**
     * Topic bars from the latest response. Each response reassigns this field to its own list, and
     * the whole list is handed to the dialog.
     */
    ArrayList<AnonymityBar> nmbList = new ArrayList<AnonymityBar>();

    /**
     * Handles the "TAG_FAXIANTANCHUANG" event. A non-empty items means a page response has already
     * arrived, so nmbList can go straight to the dialog. Otherwise the page is loaded with
     * variable 2, so the dialog opens only after the data is in.
     */
    @Subscriber(tag = "TAG_FAXIANTANCHUANG")
    private void onPopupEvent(String names) {
        if (items.size() > 0){
            showPublicDialog();
        }else {
            loadPageData(2);
        }

    }

    /**
     * Builds the whole item list from one community response. It clears items first, so every
     * successful call replaces the full set of rows in items. variable == 2 means the
     * request came from the popup event and the dialog should follow the data; any other value
     * only fills the list.
     */
    private void loadPageData(int variable) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode());
        params.put("version", "1");
        new HttpRequest(activity, "https://app.example/api.php/community/pageIndex", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                // Only msg.what == 0 is handled. Any other result leaves items and the grid as
                // they were.
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String sq = data.getString("data");
                    SheQu sheQu = new Gson().fromJson(sq, new TypeToken<SheQu>() {
                    }.getType());
                    // Set before notifyDataSetChanged, because binding the "征婚墙" card compares
                    // this value.
                    zhqFb = sheQu.getZhq_fb();
                    // Clearing first stops rows from piling up when the page loads a second time,
                    // for example after the popup event.
                    items.clear();
                    // Rows are appended in display order: the banner, then four entry cards, then
                    // two picture cards, then one SheQu_Item4 row, then the topic bars.
                    SheQu_Item0 item0 = new SheQu_Item0(sheQu.getLunbo());
                    items.add(item0);
                    ArrayList<SheQu_Item2> item2 = new ArrayList<>();
                    SheQu_Item2 marriageWall = new SheQu_Item2(R.mipmap.community_btn_married_bg, R.mipmap.community_img_married_title, R.mipmap.community_btn_married_img, "征婚墙", sheQu.getZhq());
                    SheQu_Item2 match = new SheQu_Item2(R.mipmap.community_btn_fate_bg, R.mipmap.community_img_fate_title, R.mipmap.community_btn_fate_img, "寻缘卡", sheQu.getJieshao());
                    SheQu_Item2 sw = new SheQu_Item2(R.mipmap.community_btn_tree_bg, R.mipmap.community_img_tree_title, R.mipmap.community_btn_tree_img, "姻缘树", "邂逅桃花缘分");
                    SheQu_Item2 disk = new SheQu_Item2(R.mipmap.community_btn_online_bg, R.mipmap.community_img_online_title, R.mipmap.community_btn_online_img, "在线捡", "高效恋爱处CP");
                    item2.add(marriageWall);
                    item2.add(match);
                    item2.add(sw);
                    item2.add(disk);
                    items.addAll(item2);

                    ArrayList<SheQu_Item3> item3 = new ArrayList<>();
                    SheQu_Item3 wall = new SheQu_Item3("牵手墙", sheQu.getQsq());
                    SheQu_Item3 rank = new SheQu_Item3("人气榜", sheQu.getRqq());
                    item3.add(wall);
                    item3.add(rank);
                    items.addAll(item3);
                    SheQu_Item4 item4 = new SheQu_Item4();
                    items.add(item4);
                    // nmbList is pointed at the response's list, so the dialog later gets the same
                    // bars that the grid shows.
                    nmbList = sheQu.getAnonymous();
                    items.addAll(nmbList);
                    adapter.notifyDataSetChanged();
                    if (variable == 2){
                        showPublicDialog();
                    }
                }
            }
        });
    }

    private void showPublicDialog() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        // The preference "shequ_" + uid acts as a once-per-user flag. It defaults to "0", and any
        // other value means the dialog was already shown for this uid, so the method returns at
        // once.
        Object huatisp = SpUtils.get(activity, "shequ_" + uid, "0");
        if (!huatisp.toString().equals("0")) return;
        // The launch runs on mainHandler after 500 ms. The flag is written inside the runnable,
        // after the start call, so it marks the dialog as shown only once it has been launched.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟更新UI
                // 创建 Bundle 对象传递数据
                Bundle bundle = new Bundle();
                // putSerializable needs the list and every AnonymityBar in it to be serializable
                // when the bundle is written out.
                bundle.putSerializable("nmb_list", nmbList);
                // 使用 startActivityClearTop 方法启动新的 Activity
                startActivityClearTop(SheQu_Public_DialogActivity.class, bundle);
                // Called right after the start so that the slide-from-bottom animations apply to
                // this transition.
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                SpUtils.put(activity, "shequ_" + uid, "1");

            }
        }, 500);

    }

    //在线捡：随机获取一位异性资源并打开
    public void startRandomMatch() {
        RequestParams params = new RequestParams();
        UserInfo info = getUserInfo();
        // Without a resources record there is no own sex to invert, so nothing is requested.
        if (info.getResources() == null) {
            return;
        }
        // Asks for the opposite sex. "男" requests "女", and any other value, including "女",
        // requests "男".
        if (info.getResources().getSex().equals("男")) {
            params.put("sex", "女");
        } else {
            params.put("sex", "男");
        }
        params.add("ucode", getUcode());
        new HttpRequest(activity, "https://app.example/api.php/Resources/randomResources", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what == 0) {
                    Bundle data = msg.getData();
                    String resourcesData = data.getString("data");
                    // A null data field ends here without opening anything.
                    if (resourcesData == null) {
                        return;
                    }
                    Resources mResources = new Gson().fromJson(resourcesData, new TypeToken<Resources>() {
                    }.getType());
                    // Only the rid of the parsed record is used to open the details screen.
                    UserResourceHelper.openUserDetails(activity, mResources.getRid());
                }
            }
        });
    }

    ItemBinder itemListener = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem item, int position) {
            // Types 0, 2, 3, 5 and 9 are bound. Rows of any other type get no data or listeners
            // from this binder.
            int type = item.gettype();
            switch (type) {
                case 0:
                    SheQu_Item0 item0 = (SheQu_Item0) item.getdata();
                    LogUtil.logDebug("item0","item0="+item0.toString());
                    int bannerWidth = screenWidth - dpToPx(32); // 两边间距
                    // Keeps the banner at a 343:90 width-to-height ratio. For example, if
                    // screenWidth is 1080 and dpToPx(32) returns 96, the width is 984 and the
                    // height is 984 * 90 / 343 = 258 after integer division.
                    int bannerHeight = bannerWidth * 90 / 343;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
                    layoutParams.setMargins(dpToPx(5), 0, 0, dpToPx(10)); // 左、上、右、下 四个值分别为左、上、右和下各个边缘的间距大小，根据需求调整
                    BannerViewPager_LunBo banner = holder.getView(R.id.banner);
                    banner.setLayoutParams(layoutParams);
                    // 设置ViewPager的点击监听
                    banner.setItemClickListener(new BannerViewPager_LunBo.OnBannerItemClickListener() {
                        @Override
                        public void onItemClick(FindImage findImage) {
                            // Banner taps branch on the image's type string.
                            switch (findImage.getType()) {
                                // Type "1" treats the image title as a simple class name inside
                                // this package and opens that class reflectively. If the title
                                // names no such class, the stack trace is printed and nothing
                                // opens.
                                case "1":
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("info",findImage);
                                        startActivityClearTop(Class.forName("com.belbetro.jianduixiang.activity.shequ."+findImage.getTitle()), bundle);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "2":
                                    // 验证骗子库
                                    RequestParams params = new RequestParams();
                                    params.put("ucode", getUcode());
                                    // The list is parsed from the "alldata" field, not "data", and
                                    // Mine_AnQuan_Activity opens only after a what == 0 reply.
                                    new HttpRequest(activity, "https://app.example/api.php/AntiFraud/lists", params, new HttpRequest.ResponseCallback() {
                                        @Override
                                        public void onResponse(Message msg) {
                                            if (msg.what == 0) {
                                                Bundle data = msg.getData();
                                                String alldata = data.getString("alldata");
                                                AnQuan anQuan = new Gson().fromJson(alldata, new TypeToken<AnQuan>() {
                                                }.getType());
                                                LogUtil.logDebug("AntiFraud", "anQuan" + anQuan.toString());
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("anquan", anQuan);
                                                startActivityClearTop(Mine_AnQuan_Activity.class, bundle);
                                            }
                                        }
                                    });
                                    break;
                                // Any other type opens the image url in WebViewActivity, with the
                                // title passed as "data".
                                default:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", findImage.getTitle());
                                    bundle.putString("url", findImage.getUrl());
                                    startActivityClearTop(WebViewActivity.class, bundle);
                                    break;
                            }
                        }
                    }).setImages(item0.getLunbo()).createIndicators(2, 10).startAutoPlay(5).setAdapterPosition(10).attachBannerView();
                    break;
                case 2:
                    SheQu_Item2 item2 = (SheQu_Item2) item.getdata();
                    View ctl_item = holder.getView(R.id.ctl_item);
                    ImageView frjz_img1 = holder.getView(R.id.frjz_img);
                    ImageView frjz_tupian = holder.getView(R.id.frjz_tupian);
                    ShapeableImageView imageView = holder.getView(R.id.frjz_bgimg);
                    TextView textView = holder.getView(R.id.frjz_content);
                    ImageView frjz_img2 = holder.getView(R.id.frjz_img1);
                    View yilingquView = holder.getView(R.id.frjz_youli);
                    GlideImageLoader.getInstance().loadResourceImage(activity, item2.getImg(), frjz_img1);
                    GlideImageLoader.getInstance().loadResourceImage(activity, item2.getBgimg(), imageView);
                    GlideImageLoader.getInstance().loadResourceImage(activity, item2.getImg2(), frjz_tupian);
                    // Hidden first because holders are recycled. Without this reset, a card that
                    // shows no picture could keep the picture left visible by an earlier card.
                    frjz_img2.setVisibility(View.GONE);

                    String head_img = item2.getHead_img();
                    String title = item2.getTitle();
                    // The badge appears only on "征婚墙", and only while zhqFb is not "1". Every
                    // other card hides it, which also resets recycled holders.
                    if (title.equals("征婚墙") && !zhqFb.equals("1")) {
                        yilingquView.setVisibility(View.VISIBLE);
                    } else {
                        yilingquView.setVisibility(View.GONE);
                    }
                    // A "/" in head_img is taken as an image path, so a picture is chosen from the
                    // title and the opposite sex. With no "/", the value itself becomes the card
                    // text. For example, "寻缘卡" with opposite sex "女" shows
                    // community_img_mbti_girl.
                    if (head_img.contains("/")) {
                        // 需要显示图片
                        frjz_img2.setVisibility(View.VISIBLE);
                        String oppositeSex = DialogHelper.getOppositeSex(activity);
                        switch (title) {
                            // "姻缘树" and "在线捡" make frjz_img2 visible but set no image here. An
                            // opposite sex other than "男" or "女" also sets none.
                            case "姻缘树":
                                break;
                            case "寻缘卡":
                                switch (oppositeSex) {
                                    case "男":
                                        frjz_img2.setImageResource(R.mipmap.community_img_mbti_boy);
                                        break;
                                    case "女":
                                        frjz_img2.setImageResource(R.mipmap.community_img_mbti_girl);
                                        break;
                                }
                                break;
                            case "在线捡":
                                break;
                            case "征婚墙":
                                switch (oppositeSex) {
                                    case "男":
                                        frjz_img2.setImageResource(R.mipmap.community_img_married_boy);
                                        break;
                                    case "女":
                                        frjz_img2.setImageResource(R.mipmap.community_img_married_girl);
                                        break;
                                }
                                break;
                        }
                    } else {
                        textView.setText(head_img);
                    }
                    // The lambda captures title, so each card sends its own label to
                    // handleTagClick.
                    ctl_item.setOnClickListener(v -> {
                        handleTagClick(title, v);
                    });
                    break;
                case 3:
                    SheQu_Item3 item3 = (SheQu_Item3) item.getdata();
                    ImageView imgTitle = holder.getView(R.id.tv_title);
                    View ctl_item_rq = holder.getView(R.id.ctl_item);
                    View cl_qsq = holder.getView(R.id.cl_qsq);
                    View cl_rqb = holder.getView(R.id.cl_rqb);
                    String title1 = item3.getTitle();
                    // Both picture groups are hidden first. Only the group that matches the title
                    // is shown again, and only when its img is non-empty, so an empty or null img
                    // leaves the card with just its title image.
                    cl_qsq.setVisibility(View.GONE);
                    cl_rqb.setVisibility(View.GONE);
                    switch (title1) {
                        case "牵手墙":
                            GlideImageLoader.getInstance().loadResourceImage(activity, R.mipmap.community_img_fatewall_title, imgTitle);
                            ImageView img1 = holder.getView(R.id.qsq_img1);
                            ImageView img2 = holder.getView(R.id.qsq_img2);
                            String img = item3.getImg();
                            if (img != null && !img.equals("")) {
                                // The wall card reads the first two comma-separated images. The
                                // second is loaded only when present.
                                String[] splitArray = img.split(",");
                                cl_qsq.setVisibility(View.VISIBLE);
                                GlideImageLoader.getInstance().loadImageCropped(activity, splitArray[0], img1);
                                if (splitArray.length > 1) {
                                    GlideImageLoader.getInstance().loadImageCropped(activity, splitArray[1], img2);
                                }
                            }
                            // The wall card opens Home_CourierActivity through openCourier, which
                            // does not use its view argument.
                            ctl_item_rq.setOnClickListener(v -> {
                                openCourier(v);
                            });
                            break;
                        case "人气榜":
                            GlideImageLoader.getInstance().loadResourceImage(activity, R.mipmap.community_img_list_title, imgTitle);
                            ImageView rqb_img1 = holder.getView(R.id.rqb_img1);
                            ImageView rqb_img2 = holder.getView(R.id.rqb_img2);
                            ImageView rqb_img3 = holder.getView(R.id.rqb_img3);
                            String img_ = item3.getImg();
                            if (img_ != null && !img_.equals("")) {
                                // Up to three comma-separated images are used, each only if
                                // present. For example, "a,b" fills rqb_img1 and rqb_img2 and
                                // leaves rqb_img3 as it was.
                                String[] splitArray = img_.split(",");
                                cl_rqb.setVisibility(View.VISIBLE);
                                rqb_img1.setVisibility(View.VISIBLE);
                                GlideImageLoader.getInstance().loadImageCropped(activity, splitArray[0], rqb_img1);
                                if (splitArray.length > 1) {
                                    rqb_img2.setVisibility(View.VISIBLE);
                                    GlideImageLoader.getInstance().loadImageCropped(activity, splitArray[1], rqb_img2);
                                }
                                if (splitArray.length > 2) {
                                    rqb_img3.setVisibility(View.VISIBLE);
                                    GlideImageLoader.getInstance().loadImageCropped(activity, splitArray[2], rqb_img3);
                                }
                            }
                            ctl_item_rq.setOnClickListener(v -> {
                                openMeiLiBang(v);
                            });
                            break;
                    }
                    break;
                case 5:
                    AnonymityBar item5 = (AnonymityBar) item.getdata();
                    TextView title5 = (TextView) holder.getView(R.id.nmb_content_title);
                    TextView content5 = (TextView) holder.getView(R.id.nmb_content_content);
                    TextView num5 = (TextView) holder.getView(R.id.nmb_content_num);
                    ImageView img5 = (ImageView) holder.getView(R.id.nmb_header_img);
                    LinearLayout contentItem = (LinearLayout) holder.getView(R.id.nmb_content_item);
                    // The size is given in raw pixels through LinearLayout params and is not
                    // converted from dp.
                    img5.setLayoutParams(new LinearLayout.LayoutParams(246, 185));
                    GlideImageLoader.getInstance().loadRoundedUrl(activity, item5.getHead(), img5, 5);
                    title5.setText("# " + TextUtil.nullToEmptyTrim(item5.getTitle()));
                    content5.setText(TextUtil.nullToEmptyTrim(item5.getContent()));
                    String sum = TextUtil.nullToEmptyTrim(item5.getSum());
                    // An empty count becomes "0". So "" shows "0人参与", and "12" shows "12人参与".
                    if (sum == null || sum.equals("")) sum = "0";
                    num5.setText(sum + "人参与");
                    // The topic id, title and head image are passed as the intent extras
                    // "huatiid", "huati_title" and "huati_img".
                    contentItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, SheQu_NMB_Activity.class);
                            intent.putExtra("huatiid", item5.getId());
                            intent.putExtra("huati_title", item5.getTitle());
                            intent.putExtra("huati_img", item5.getHead());
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 9:
                    // 底部留白
                    ((RelativeLayout) holder.getView(R.id.ll_item)).setPadding(0, 0, 0, 50);
                    break;
            }
        }
    };

    private void handleTagClick(String tag, View view) {
        switch (tag) {
            case "征婚墙":
                // A "征婚墙" tap branches on the user's zhq_switch. A value of "1" opens the publish
                // screen; any other value loads the list screen instead.
                if (getUserInfo().getZhq_switch().equals("1")) {
                    ZhengHunQiang zhqa = new ZhengHunQiang();
                    // String concatenation turns a null expand6 into the text "null".
                    zhqa.setContact(getUserInfo().getExpand6() + "");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("zhq", zhqa);
                    // The publish screen receives a ZhengHunQiang holding only the contact,
                    // together with type "0".
                    bundle.putString("type", "0");
                    startActivityClearTop(SheQu_Publish_ZhengHunQiangActivity.class, bundle);
                } else {
                    // The saved "zhqsex" filter defaults to the opposite sex. Stored labels map to
                    // request values: "男士" to "男", "女士" to "女", and "男女不限" to "" for no filter.
                    // Any other stored value, such as "男", is sent unchanged.
                    Object zhqsex = SpUtils.get(activity, "zhqsex", DialogHelper.getOppositeSex(activity));
                    Object object = zhqsex;
                    switch (zhqsex.toString()) {
                        case "男士":
                            object = "男";
                            break;
                        case "女士":
                            object = "女";
                            break;
                        case "男女不限":
                            object = "";
                            break;

                    }
                    String sex = object.toString();
                    //请求数据
                    RequestParams params = new RequestParams();
                    params.put("ucode", getUcode());
                    params.put("sex", sex);
                    // Only the first page is requested, with an empty age filter.
                    params.put("age", "");
                    params.put("page", "1");
                    new HttpRequest(activity, "https://app.example/api.php/Matrimonial/get_list", params, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message msg) {
                            if (msg.what == 0) {
                                Bundle data = msg.getData();
                                String alldate = data.getString("data");
                                String zhqparams = data.getString("params");
                                // The raw data and params strings are passed on as extras, so a
                                // missing field arrives as the text "null". sex carries the value
                                // that was actually sent in the request.
                                activity.startActivity(new Intent(activity, SheQu_ZHQ_Activity.class)
                                        .putExtra("data", "" + alldate)
                                        .putExtra("params", "" + zhqparams)
                                        .putExtra("sex", "" + sex));
                            }
                        }
                    });
                }
                break;
            case "寻缘卡":
                activity.startActivity(new Intent(activity, SheQu_XunYuanKa_Activity.class));
                break;
            case "在线捡":
                startRandomMatch();
                break;
            case "姻缘树":
                activity.startActivity(new Intent(activity, SheQu_YYS_Activity.class));
                break;
        }
    }

    private void openCourier(View view) {
        activity.startActivity(new Intent(activity, Home_CourierActivity.class));
    }

    private void openMeiLiBang(View view) {
        activity.startActivity(new Intent(activity, SheQu_MeiLiBang_Activity.class));
    }

    /**
     * Left empty. The page is loaded from onViewCreated instead.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 防止抢占焦点
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // 添加列表适配器
        adapter = new BaseRecyclerAdapter<>(activity, items, itemListener);
        //设置网格布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        //入口卡片各占2列，其余占满4列
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads items by position. This matches the adapter because both use the same list
                // object. Rows of type 2 or 3 take 2 of the 4 columns, so two of them sit side by
                // side.
                int type = items.get(position).gettype();
                switch (type) {
                    case 2:
                        return 2;
                    case 3:
                        return 2;
                    default:
                        return 4;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Runs only after the adapter is set, because its callback calls
        // adapter.notifyDataSetChanged. Variable 1 fills the grid without opening the dialog.
        loadPageData(1);
    }

}
