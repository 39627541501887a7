/*
 * Shows a wall of matrimonial entries that scrolls itself slowly, loads more pages from the server
 * as it nears the end, and offers an inline card for posting one's own entry with a photo and
 * text. onCreate seeds the list from the intent's JSON. autoScrollTask moves the list and calls
 * loadPage near the end, and loadPage appends rows and sends handler message 1 so the adapter is
 * notified. Message 4, sent by the filter dialog or the refresh event, resets to page 1 and
 * reloads. Touches, onPause and onDestroy stop the scrolling; touch release and onResume restart
 * it. The posting card goes from photo pick (startCrop) to compression, upload, and
 * submitMatrimonial.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.adapter.base.BaseRecyclerAdapter;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.adapter.base.modeview.ZhengHunQiang;
import com.belbetro.jianduixiang.adapter.base.modeview.ZhengHunQiangP;
import com.belbetro.jianduixiang.adapter.putong.ConditionalImageGridAdapter;
import com.belbetro.jianduixiang.entity.Lable2;
import com.belbetro.jianduixiang.entity.New_SaiXuan;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.MyLinearLayoutManger;
import com.belbetro.jianduixiang.utils.SimpleTextWatcher;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.StringCallback;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.LineBreakLayout_Lable2;
import com.belbetro.jianduixiang.view.MyGridView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recy)
public class SheQu_ZHQ_Activity extends BaseActivity {

    static LinearLayout.LayoutParams imageLayoutParams;

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.zh1_fabu)
    private ImageView publishButton;
    @ViewInject(R.id.toolbar)
    private View toolbar;
    @ViewInject(R.id.tv_deyaoshi)
    private View tipView;
    @ViewInject(R.id.ll_noresource)
    private View noResourceLayout;

    /**
     * Holds ZhengHunQiang entries plus, when the user has no entry of their own, one
     * ZhengHunQiangP posting card at index 2. The adapter is built on this same list, and the code
     * follows each change with a notify call.
     */
    ArrayList<ViewItem> items = new ArrayList<>();
    MyLinearLayoutManger layoutManager;
    private BaseRecyclerAdapter adapter;

    /**
     * Points at the image view of the most recently bound posting card, so startCrop can show a
     * picked photo without a rebind.
     */
    ImageView photoImageView;
    /**
     * Null until a photo is picked. It survives rebinds, so a recycled card still shows the chosen
     * photo.
     */
    Uri photoUri;
    /**
     * Kept current by the card's text watcher, so the submit click and submitMatrimonial read the
     * latest text.
     */
    String introText;

    /**
     * Row range appended by the last loadPage. rangeStart is the list size before appending and
     * rangeCount is the size after, read by handler message 1.
     */
    int rangeStart = 0;
    int rangeCount = 0;

    /**
     * Source of the random hint shown in the posting card's text field.
     */
    String[] phrases = {"我来自…", "我今年…", "本人性格…", "找一个…", "期待在这里遇见…", "我希望能遇见…", "我平时喜欢…"};

    /**
     * Created on the activity's thread without an explicit looper, so messages and posted tasks
     * run on the main thread, where views may be touched.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (items.size() > 0) {
                        // On the first page the auto-scroll restarts from the top. Later pages
                        // only report the rows appended after the range start recorded by loadPage.
                        if (page == 1) {
                            stopAutoScroll();
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                            handler.post(autoScrollTask);
                        } else {
                            // The inserted count is after minus before. For example, with 12 rows
                            // and 10 new entries, rangeStart 12 and rangeCount 22 insert 10 rows
                            // at position 12.
                            adapter.notifyItemRangeInserted(rangeStart, rangeCount - rangeStart);
                        }
                    }
                    break;
                case 4:
                    stopAutoScroll();
                    // A full reload: page and hasMore go back to their start values before the
                    // first-page request.
                    page = 1;
                    hasMore = true;
                    loadPage();
                    break;
            }
            return false;
        }
    });
    /**
     * Set when the user opens the photo picker and cleared on the next touch-down. onResume checks
     * it so returning from the picker does not restart auto-scroll.
     */
    boolean stopAutoScroll = false;


    /**
     * Binds a row by item type. Type 1 casts the data to ZhengHunQiang and fills a wall entry;
     * type 2 wires the posting card.
     */
    ItemBinder itemBinder = new ItemBinder() {
        @Override
        public void bind(BaseViewHolder holder, ViewItem item, int position) {
            switch (item.gettype()) {
                case 1: {
                    ZhengHunQiang zhengHunQiang = (ZhengHunQiang) item.getdata();
                    ImageView mheadimag = (ImageView) holder.getView(R.id.love_back);
                    TextView mTv_name = (TextView) holder.getView(R.id.zh_nack_name);
                    ImageView mTv_sex = (ImageView) holder.getView(R.id.zh_sex);
                    TextView mTv_age = (TextView) holder.getView(R.id.zh_age);
                    TextView mTv_num = (TextView) holder.getView(R.id.tv_baoguang);
                    EmojiconTextView mDongtai_neirong = (EmojiconTextView) holder.getView(R.id.zh_content);
                    MyGridView mVip_item_gridview = (MyGridView) holder.getView(R.id.zh_gridview);
                    View mLl_lable = holder.getView(R.id.ll_lable);
                    View mLl_lianxi = holder.getView(R.id.lianxifangshi);
                    LineBreakLayout_Lable2 mLl_biaoqian = (LineBreakLayout_Lable2) holder.getView(R.id.ll_biaoqian);
                    ImageView mIv_tubiao = (ImageView) holder.getView(R.id.iv_tubiao);
                    TextView mIv_wenzi = (TextView) holder.getView(R.id.iv_wenzi);

                    // The head image is loaded cropped; the content text goes through
                    // linkifyPhoneNumbers so phone numbers in it become tappable.
                    GlideImageLoader.getInstance().loadImageCropped(activity, zhengHunQiang.getHead_img(), mheadimag);

                    TextUtil.linkifyPhoneNumbers(activity, zhengHunQiang.getContent(), mDongtai_neirong);


                    ArrayList<String> gridview_list = new ArrayList<>();
                    int imgsize;
                    // The image field is a comma-separated path list. It is trimmed, stripped of
                    // backslashes and split, and at most the first three paths are prefixed with
                    // the server base. For example, "a.jpg,b.jpg,c.jpg,d.jpg" gives three URLs and
                    // d.jpg is dropped.
                    if (zhengHunQiang.getImages() != null && !zhengHunQiang.getImages().equals("")) {
                        String[] split = zhengHunQiang.getImages().trim().replace("\\", "").split(",");
                        if (split.length > 3) {
                            imgsize = 3;
                        } else {
                            imgsize = split.length;
                        }
                        for (int i = 0; i < imgsize; i++) {
                            gridview_list.add(new StringBuilder().append("https://server.example").append(split[i]).toString());
                        }
                    }
                    // A new grid adapter is set on every bind, even with an empty list, so a
                    // recycled row never keeps the previous entry's images.
                    mVip_item_gridview.setAdapter(new ConditionalImageGridAdapter(activity, gridview_list, true, 1));


                    mTv_name.setText(zhengHunQiang.getNack_name());
                    String sex = zhengHunQiang.getSex();
                    String age = zhengHunQiang.getAge();
                    // Only the exact male string shows the male icon; any other value shows the
                    // female icon.
                    if (sex.equals("男")) {
                        mTv_sex.setImageResource(R.mipmap.icon_male);
                    } else {
                        mTv_sex.setImageResource(R.mipmap.icon_female);
                    }
                    mTv_age.setText(age);

                    mTv_num.setText(zhengHunQiang.getNum() + "曝光");

                    ArrayList<Lable2> lables2 = zhengHunQiang.getTrait_v1();
                    // The label row is hidden when the entry has no traits, so a recycled row
                    // drops labels left from an earlier entry.
                    if (lables2.size() > 0) {
                        mLl_lable.setVisibility(View.VISIBLE);
                        mLl_biaoqian.setLables_zhenghun(activity, lables2);
                    } else {
                        mLl_lable.setVisibility(View.GONE);
                    }

                    // Tapping the avatar opens that user's details and posts an empty string under
                    // the TAG_ZH_PASUEMUSIC tag on the default EventBus.
                    mheadimag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserResourceHelper.openUserDetails(activity, zhengHunQiang.getUid());
                            EventBus.getDefault().post("", "TAG_ZH_PASUEMUSIC");
                        }
                    });

                    // DialogHelper sets up the contact area and its icon and text from the entry's
                    // uid and contact value.
                    DialogHelper.showContactButton(activity, "征婚", mLl_lianxi, mIv_tubiao, mIv_wenzi, zhengHunQiang.getUid(), zhengHunQiang.getContact());
                    break;

                }
                case 2: {

                    EditText mEd = (EditText) holder.getView(R.id.neirong);
                    photoImageView = (ImageView) holder.getView(R.id.iv_tupian);
                    View mTv_shangqiang = holder.getView(R.id.tv_shangqiang);

                    // A tap on the image starts the photo picker through onPhotoClick.
                    photoImageView.setOnClickListener(v -> onPhotoClick(v));

                    // With no photo chosen, the add icon is shown with corner radius 10; otherwise
                    // the chosen Uri is shown with the same rounding.
                    if (photoUri == null) {
                        GlideImageLoader.getInstance().loadRoundedResource(activity, R.mipmap.photo_icon_add, photoImageView, 10);
                    } else {
                        GlideImageLoader.getInstance().loadRoundedUri(activity, photoUri, photoImageView, 10);
                    }

                    // A new random hint is picked on every bind, so it can change when the card is
                    // rebound.
                    mEd.setHint(pickRandomPhrase());
                    mEd.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            introText = s + "";
                        }
                    });
                    // Submit checks run in order: auto-scroll stops, then empty text fails, then a
                    // missing photo fails, then compression is tried. The upload starts only if
                    // all pass. The upload's result string goes on to submitMatrimonial as the
                    // images value.
                    mTv_shangqiang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopAutoScroll();
                            if (PermissionsActivity.isEmptyString(introText)) {
                                ToastUtils.showToast(activity, "介绍内容不能为空");
                                return;
                            } else {
                                if (photoUri == null) {
                                    ToastUtils.showToast(activity, "'请上传照片'");
                                    return;
                                } else {
                                    // A null or missing result file ends the submit with a toast
                                    // before any network call.
                                    File compressed = ImageUtils.getCompressedFile(activity, photoUri, 300);
                                    if (compressed == null || !compressed.exists()) {
                                        ToastUtils.showToast(activity, "图片处理失败");
                                        return;
                                    }

                                    UserApi.uploadImage(activity, compressed, "发布征婚1",
                                            "zhq", false, new StringCallback() {
                                                @Override
                                                public void onString(String objstr) {
                                                    submitMatrimonial(objstr);
                                                }
                                            });
                                }
                            }
                        }
                    });

                    // Gaining focus stops auto-scroll and scrolls smoothly to this card's
                    // position, so the list no longer moves under the text field.
                    mEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus && recyclerView != null) {
                                stopAutoScroll();
                                recyclerView.smoothScrollToPosition(position);
                            }
                        }
                    });
                    // A click does the same scroll after a 200 ms delay. The Runnable checks
                    // recyclerView because it runs later than the click.
                    mEd.setOnClickListener(v -> scrollToItem(mEd, position, v));

                }
                break;
            }
        }

        // Setting the flag before stopping means onResume, called after the picker closes, will
        // not restart auto-scroll. The chosen image reaches this class through the startCrop
        // override.
        private void onPhotoClick(View v) {
            {
                stopAutoScroll = true;
                stopAutoScroll();
                launchAvatarPicker();
            }
        }

        private void scrollToItem(EditText mEd, int position, View v) {
            mEd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        SheQu_ZHQ_Activity.this.stopAutoScroll();
                        recyclerView.smoothScrollToPosition(position);
                    }
                }
            }, 200);
        }
    };
    /**
     * Guards against overlapping requests. autoScrollTask runs on every handler pass and would
     * otherwise call loadPage again while a request is in flight.
     */
    boolean isNotLoading = true;
    /**
     * Cleared when a page holds fewer than 10 entries, which stops automatic paging until a full
     * reload.
     */
    boolean hasMore = true;

    /**
     * Scrolls 3 pixels and re-posts itself with no delay, so it runs on every looper pass until
     * removed. When the first visible row reaches size minus 8, the next page is requested: with
     * 20 rows, row 12 triggers it. With an empty list the task stops re-posting.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 0) {
                recyclerView.scrollBy(0, 3);
                handler.postDelayed(this, 0);
                if (layoutManager.findFirstVisibleItemPosition() >= items.size() - 8) {
                    if (isNotLoading && hasMore) {
                        page++;
                        loadPage();
                    }
                }
            }
        }
    };

    /**
     * Fetches the user's own entry and opens the publish screen with it under "zhq", plus the type
     * as a string (1 when the user already has an entry, 0 otherwise). Only a success response
     * (what 0) opens the screen.
     */
    private void openPublishEditor(int type) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://server.example/api.php/Matrimonial/myMatrimonial",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        String info = msg.getData().getString("data");
                        ZhengHunQiang qiang = new Gson().fromJson(info,
                                new TypeToken<ZhengHunQiang>() {
                                }.getType());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("zhq", qiang);
                        bundle.putString("type", type + "");
                        openActivityWithBundle(SheQu_Publish_ZhengHunQiangActivity.class, bundle);
                        break;
                }
            }
        });
    }

    /**
     * Posts the text and the uploaded image reference. On success the posting card, which onCreate
     * and loadPage insert at index 2, is removed. The page then switches to the has-entry state,
     * and auto-scroll restarts after 2 s when at least 10 rows remain.
     */
    private void submitMatrimonial(String objstr) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("content", introText);
        params.put("images", objstr);

        new HttpRequest(this, "https://server.example/api.php/Matrimonial/addMatrimonial",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        String msgStr = msg.getData().getString("msg");
                        ToastUtils.showToast(activity, msgStr);
                        items.remove(2);
                        isMine = true;
                        publishButton.setImageResource(R.mipmap.marry_btn_mine);
                        tipView.setVisibility(View.GONE);
                        adapter.notifyItemRemoved(2);
                        adapter.notifyItemRangeChanged(2, items.size());
                        if (items.size() >= 10) {
                            handler.postDelayed(autoScrollTask, 2000);
                        }
                        break;
                    // This response code opens the VIP page with "1" instead of posting.
                    case 10006:
                        UserResourceHelper.openVipPage(activity, "1");
                        break;
                }
            }
        });
    }


    /**
     * Receives the picked image Uri. It is stored first, so a later bind shows it even when the
     * card view is gone or the activity is closing. Load errors are swallowed.
     */
    @Override
    protected void startCrop(Uri sourceUri) {
        photoUri = sourceUri;
        if (photoImageView != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            try {
                GlideImageLoader.getInstance().loadRoundedUri(activity, photoUri, photoImageView, 10);
            } catch (Exception e) {
                // load failures are ignored
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar, uses a light status bar and pads the custom toolbar for the status
        // bar height.
        actionBar.hide();
        setLightStatusBar(true);
        applyStatusBarPadding(toolbar, 1);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point outSize = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(outSize);
        int width = outSize.x;
        imageLayoutParams = new LinearLayout.LayoutParams(width, width * 345 / 1080);
        imageLayoutParams.setMargins(0, dpToPx(10), 0, dpToPx(10));

        // The layout manager is kept in a field because autoScrollTask reads the first visible
        // position from it.
        layoutManager = new MyLinearLayoutManger(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        AppState.showFilterButton(this, null, "征婚墙");

        Intent intent = getIntent();
        // The intent carries the first page as JSON under "data", "1" under "params" when the user
        // has an entry, and the current sex filter under "sex".
        String listJson = intent.getStringExtra("data");
        String myMatrimonial = intent.getStringExtra("params");
        sexFilter = intent.getStringExtra("sex");
        isMine = myMatrimonial != null && myMatrimonial.equals("1");
        ArrayList<ZhengHunQiang> zhequQiangs = new Gson().fromJson(listJson, new TypeToken<List<ZhengHunQiang>>() {
        }.getType());
        // The same under-10 rule as loadPage: a short first page means no further paging.
        if (zhequQiangs.size() < 10) {
            hasMore = false;
        }
        rangeStart = zhequQiangs.size();
        items.addAll(zhequQiangs);
        if (isMine) {
            publishButton.setImageResource(R.mipmap.marry_btn_mine);
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            publishButton.setImageResource(R.mipmap.common_but_publish);
            // ArrayList.add(2, ...) needs at least two elements, so the card is inserted only when
            // there are two or more entries. With exactly two it lands at the end.
            if (rangeStart > 1) {
                items.add(2, new ZhengHunQiangP());
            }
        }

        adapter = new BaseRecyclerAdapter(activity, items, itemBinder);
        recyclerView.setAdapter(adapter);

        // With no rows, the empty-state view replaces the list.
        if (items.size() == 0) {
            noResourceLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noResourceLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.ll_finish)
    private void onBackClicked(View v) {
        exitWithAnimation();
    }

    /**
     * Requests one page using the current filters and page number. isNotLoading stays false until
     * the response arrives.
     */
    private void loadPage() {
        isNotLoading = false;
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("sex", sexFilter);
        params.put("age", ageFilter);
        params.put("page", page);

        new HttpRequest(this, "https://server.example/api.php/Matrimonial/get_list",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:
                        Bundle data = msg.getData();
                        String zhqList = data.getString("data");
                        String myMatrimonial = data.getString("params");
                        // The response's "params" value re-decides whether the user has an entry,
                        // as the intent did in onCreate.
                        isMine = myMatrimonial != null && myMatrimonial.equals("1");
                        // The literal text "null" and the empty string are both treated as no
                        // data; on page 1 that clears the list.
                        if (zhqList != null && !zhqList.equals("null") && !zhqList.equals("")) {
                            try {
                                // Page 1 replaces the list: old rows are cleared and reported
                                // before the new ones are added, and message 1 later reports the
                                // whole list again.
                                if (page == 1 && adapter != null) {
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                ArrayList<ZhengHunQiang> zhequQiangs = new Gson().fromJson(zhqList, new TypeToken<List<ZhengHunQiang>>() {
                                }.getType());
                                // A page shorter than 10 entries is taken as the last one, and
                                // automatic paging stops. hasMore is set back to true by the full
                                // reload in message 4.
                                if (zhequQiangs.size() < 10) {
                                    hasMore = false;
                                }
                                // rangeStart and rangeCount are read later on the handler thread
                                // by notifyItemRangeInserted for pages after the first. rangeCount
                                // is the full list size, so the rows just added are those from
                                // rangeStart up to rangeCount.
                                rangeStart = items.size();
                                items.addAll(zhequQiangs);
                                // The posting card is inserted only on page 1 and only when the
                                // user has no entry. The >1 check keeps index 2 valid, since the
                                // list was just cleared.
                                if (page == 1 && !isMine && zhequQiangs.size() > 1) {
                                    items.add(2, new ZhengHunQiangP());
                                }

                                rangeCount = items.size();
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (page == 1 && adapter != null) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // The empty state is decided only on page 1; a later page with no data
                        // leaves the list shown.
                        if (page == 1 && items.size() == 0) {
                            noResourceLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            noResourceLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Cleared on a success response (what == 0) so the next page can load.
                        isNotLoading = true;
                        break;
                    // Any other response also clears it, and steps page back so the same page
                    // is requested again once the user touches the list and auto-scroll resumes.
                    default:
                        // For example, a failure on page 3 sets page back to 2, and the next
                        // trigger in autoScrollTask increments it to 3 again. Page 1 is never
                        // decremented.
                        if (page > 1) {
                            page--;
                        }
                        // Stopping here keeps autoScrollTask, which checks on every pass, from
                        // re-sending the failed request straight away.
                        stopAutoScroll();
                        isNotLoading = true;
                        break;
                }
            }
        });
    }

    String sexFilter = "";
    /**
     * Sent as "min,max", as built in onFilterClicked.
     */
    String ageFilter = "";
    boolean isMine = false;

    /**
     * 1-based. It is raised by autoScrollTask, reset by message 4, and lowered after a failed
     * page.
     */
    int page = 1;


    /**
     * Opens the filter dialog seeded with the current sex and age bounds. A result stores the new
     * filters and sends message 4 for a full reload. For example, ages 25 to 35 give ageFilter
     * "25,35".
     */
    @Event(R.id.ll_screen)
    private void onFilterClicked(View v) {
        New_SaiXuan XuanQiang = new New_SaiXuan();
        XuanQiang.setSex(sexFilter);
        XuanQiang.setAge_egt(minAge);
        XuanQiang.setAge_elt(maxAge);
        new DialogHelper(this).showSexFilterDialog(this,
                "征婚墙", XuanQiang, new SingleCallback<New_SaiXuan>() {
                    @Override
                    public void onResult(New_SaiXuan t) {
                        minAge = t.getAge_egt();
                        maxAge = t.getAge_elt();
                        ageFilter = minAge + "," + maxAge;
                        sexFilter = t.getSex();

                        handler.sendEmptyMessage(4);
                    }
                });
    }


    /**
     * A refresh event under this tag triggers the same full reload as a filter change.
     */
    @Subscriber(tag = "tag_refresh_source123")
    private void onRefreshEvent(String msg) {
        handler.sendEmptyMessage(4);
    }

    private String pickRandomPhrase() {
        // Math.random is in [0, 1), so the index runs from 0 to phrases.length minus 1. With seven
        // phrases it is 0 to 6, never 7.
        int random = (int) Math.floor(Math.random() * phrases.length);
        return phrases[random];
    }

    /**
     * Halts any running fling and drops pending autoScrollTask posts. It does not change the
     * stopAutoScroll flag.
     */
    private void stopAutoScroll() {
        recyclerView.stopScroll();
        handler.removeCallbacks(autoScrollTask);
    }

    @Event(R.id.zh1_fabu)
    private void onPublishClicked(View v) {
        openPublishEditor(isMine ? 1 : 0);
    }


    /**
     * Sees every touch before the child views. Touch-down clears the picker flag and stops
     * auto-scroll so the user controls the list; touch-up restarts it at once when there are at
     * least 10 rows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll = false;
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                if (items.size() >= 10) {
                    handler.post(autoScrollTask);
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onDestroy() {
        // Removing pending task posts keeps autoScrollTask from running after the activity is
        // destroyed.
        stopAutoScroll();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts auto-scroll after 2 s, unless the photo picker set the flag or fewer than 10
        // rows exist.
        if (!stopAutoScroll && items.size() >= 10) {
            handler.postDelayed(autoScrollTask, 2000);
        }
    }
}
