/*
 * Shows a paged, pull-to-refresh list of video posts and drives uploading a new video.
 * loadVideoList fetches one page at a time using a busy flag, a page counter and a request
 * sequence number, so only the newest response is applied; page 1 replaces the list and later
 * pages are appended. EventBus handlers react to tab switches, picking or recording a video, and
 * upload progress; the recording and progress handlers act only while the fragment is resumed. A
 * successful upload posts a refresh event that this same fragment receives in onAuthRefresh, which
 * marks it verified and reloads from page 1.
 */
package com.belbetro.jianduixiang.activity.hudong;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseHuDongFragment;
import com.belbetro.jianduixiang.adapter.ShiPinAdapter;
import com.belbetro.jianduixiang.entity.ShiPinDongTai;
import com.belbetro.jianduixiang.utils.AliyunVideoUtils;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_hd)
public class HD_SP_Fragment extends BaseHuDongFragment {
    @ViewInject(R.id.recyclerview_message)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.ll_noresource)
    private View noResourceView;

    ShiPinAdapter adapter;
    /**
     * True from sending a request until the newest request's response arrives; it blocks next-page
     * loads but never a page-1 reload.
     */
    boolean loading;
    /**
     * Page last requested, starting at 1; raised before a next-page request and stepped back if
     * that request fails.
     */
    private int page = 1;
    /**
     * Grows by one per request; each callback compares its captured value with this to drop
     * responses overtaken by a newer request.
     */
    private int requestSeq;
    /**
     * Whether this list is empty decides if a tab switch triggers a first load.
     */
    ArrayList<ShiPinDongTai> videoList = new ArrayList<>();
    /**
     * Sent as the order parameter on every request; replaced by setFilter.
     */
    String order = "1";
    /**
     * Assigned only in showUploadDialog, so it stays null until the first start-of-upload event
     * has built the dialog.
     */
    TextView progressText;

    @Override
    protected void loadData() {
    }

    @Subscriber(tag = "TAG_HUDONG_QIEHUAN")
    private void onHuDongSwitch(String key)
    {
        // Loads only while the list is empty, so switching back to this tab keeps already loaded
        // pages.
        if(key.equals("视频") && videoList.size() == 0) {
            loadVideoList(1);
        }
    }

    // 上传短视频
    @Subscriber(tag = "TAG_VIDEO_BENDI")
    private void onLocalVideo(String msg)
    {
        if(msg.equals("互动视频")) {
            pickVideo();
        }
    }

    // 手机拍摄
    @Subscriber(tag = "TAG_VIDEO_COPY")
    private void onVideoCopy(String msg)
    {
        // Only the resumed fragment asks for permission, so a copy of this fragment in the
        // background ignores the event.
        if(resumed)
            requestPermission(AppState.REQUEST_CODE_VIDEO, 32);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        // 32 is the request code passed in onVideoCopy; other granted codes are left to the base
        // class.
        if(requestCode == 32){
            AliyunVideoUtils.startAliyunRecorder(activity, 5, 7);
        }
    }

    @Override
    protected void onPathSelected(String path) {
        LogUtil.logDebug("handlePickerResult", "videopath:" + path);
        AliyunVideoUtils.requestUploadAuth(activity, path, false);
    }

    @Subscriber(tag = "TAG_VIDEO_UPLOADEDONGTAI")
    private void onUploadProgress(int progress)
    {
        LogUtil.logDebug("TAG_VIDEO_COPY", "dadad2="+resumed);
        if(resumed){
            // 101, 102 and 103 are control codes; any other value is shown as a percentage.
            switch (progress) {
                case 101:
                    Log.i("shipingshangchaun", "上传成功");
                    ToastUtils.show(activity, "上传成功");
                    // Posting this tag also reaches onAuthRefresh in this class, which sets
                    // verified and reloads page 1.
                    SpUtils.put(activity, "card_car", "1");
                    EventBus.getDefault().post("视频", "TAG_RENGZHENGSHUAXIN");

                    // The dismiss is wrapped because uploadDialog is null if no start event built
                    // it, and the exception is swallowed.
                    try {
                        uploadDialog.dismiss();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    break;
                case 102:
                    Log.i("shipingshangchaun", "上传失败");

                    try {
                        uploadDialog.dismiss();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    break;
                case 103:
                    Log.i("shipingshangchaun", "开始上传");

                    // The first start builds and shows the dialog; later starts reuse it and reset
                    // the text to 0%.
                    if (null == uploadDialog) {
                        showUploadDialog();
                    } else {
                        progressText.setText("上传进度 " + 0 + "%");
                        uploadDialog.show();
                    }

                    break;
                default:
                    // Relies on progressText having been set by an earlier start event.
                    progressText.setText("上传进度 " + progress + "%");
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ShiPinAdapter(activity, videoList);
        // loadVideoList tells only 1 apart from every other value, so anything else the refresh
        // helper passes means the next page.
        setupRefreshList(activity, swipeRefreshLayout, recyclerView, adapter, new SingleCallback<Integer>() {
            @Override
            public void onResult(Integer position) {
                loadVideoList(position);
            }
        });

        AppState.showEmptyState(null, view, "互动");
        loadVideoList(1);
    }

    /**
     * Created lazily on the first start-of-upload event and reused for every later upload.
     */
    Dialog uploadDialog;

    private void showUploadDialog()
    {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View v = inflater.inflate(R.layout.dialog_update, null);
            ImageView img_loading = v.findViewById(R.id.img_loading);
            progressText = v.findViewById(R.id.msg);

            Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.ani_loading);
            img_loading.setAnimation(operatingAnim);
            progressText.setText("上传进度 " + 0 + "/" + "%");

            uploadDialog = new Dialog(activity, R.style.CustomDialog);
            uploadDialog.setContentView(v);
            uploadDialog.setCancelable(true);
            // The back key can close the dialog, but a touch outside it cannot.
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Subscriber(tag = "TAG_RENGZHENGSHUAXIN")
    private void onAuthRefresh(String str)
    {
        if(str.equals("视频")) {
            // verified is read on the next page-1 response to choose the header count.
            verified = true;
            loadVideoList(1);
        }
    }

    private void loadVideoList(final int p) {
        LogUtil.logDebug("get_video_list", "互动视频加载");
        // Overlapping page loads are dropped while a request is in flight, but a reload from page 1
        // replaces it; the flag is cleared only in the response callback.
        if (!loading || p == 1) {
            loading = true;
            // Example: page 2 goes out with seq 4, then a pull refresh sends seq 5; when page 2's
            // reply arrives, 4 != 5, so it is ignored and only seq 5's reply clears loading.
            final int seq = ++requestSeq;
            if (p == 1) {
                page = 1;
            } else {
                page++;
            }
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode());
            params.put("page", page);
            params.put("order", order);
            params.put("age_elt", "" + defaultHeight);
            params.put("age_egt", "" + pageSize);

            // Falls back to the host activity when the inherited field is not yet set, since the
            // request needs a context.
            if(activity == null)
                activity = getActivity();
            new HttpRequest(activity, "https://app-server.example/api.php/community/get_video_list", params,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(Message message) {
                            // A stale response returns before touching the refresh spinner, the
                            // list, page or loading.
                            if (seq != requestSeq)
                                return;
                            swipeRefreshLayout.setRefreshing(false);
                            if (message.what == 0) {
                                Bundle bundle = message.getData();
                                String result = bundle.getString("data");
                                String reviewStatus = bundle.getString("review");
                                if (result != null && !result.equals("")) {
                                    Gson gson = new Gson();
                                    ArrayList<ShiPinDongTai> temp = gson.fromJson(result
                                            , new TypeToken<List<ShiPinDongTai>>() {
                                            }.getType());
                                    // A batch of exactly ten passes false and any other size
                                    // passes true; for example seven items passes true.
                                    if(temp.size() == 10)
                                        adapter.setLoadingMore(false);
                                    else
                                        adapter.setLoadingMore(true);

                                    if (page == 1) {
                                        videoList.clear();
                                        // The header row is used only when the review field is
                                        // present but empty and the user is not verified; a null
                                        // or non-empty value, or verified, gives no header.
                                        if (reviewStatus == null || !reviewStatus.equals("") || verified)
                                            adapter.setHeaderCount(0);
                                        else
                                            adapter.setHeaderCount(1);

                                        videoList.addAll(temp);
                                        adapter.refreshView(recyclerView);
                                        // The scroll to the top waits 100 ms after the refresh and
                                        // is skipped when the new list is empty.
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(videoList.size() > 0)
                                                    recyclerView.scrollToPosition(0);
                                            }
                                        }, 100);
                                    } else {
                                        // Inserted items start after existing items plus header
                                        // rows: with 20 items and one header, ten new items are
                                        // announced at position 21, count 10.
                                        int s1 = videoList.size() + adapter.getHeaderCount();
                                        videoList.addAll(temp);
                                        adapter.notifyItemRangeInserted(s1, temp.size());
                                    }

                                    // The empty view replaces the list only when page 1 comes back
                                    // with no items; an empty later page keeps the list visible.
                                    if (temp.size() == 0 && page == 1) {
                                        noResourceView.setVisibility(View.VISIBLE);
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                    } else {
                                        noResourceView.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            } else if (p != 1) {
                                // Undoes the increment so the same page is asked for again; a
                                // failed page-1 request leaves page at 1.
                                page--;
                            }
                            // Cleared only here, by the newest request's response.
                            loading = false;
                        }
                    });
        }
    }

    /**
     * Stores the filter in the inherited fields and reloads from page 1; adapter is created in
     * onViewCreated, so this must not be called earlier.
     */
    public void setFilter(int pageSize, int defaultHeight, String order)
    {
        this.pageSize = pageSize;
        this.defaultHeight = defaultHeight;
        this.order = order;
        adapter.setSortType(order);
        loadVideoList(1);
    }

    /**
     * Kept in step with onResume and onPause to gate the EventBus handlers.
     */
    boolean resumed = false;
    boolean verified = false;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
}
