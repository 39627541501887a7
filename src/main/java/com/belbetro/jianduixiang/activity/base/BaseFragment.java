/*
 * Base for embedded fragments: it injects the view with xUtils, keeps the fragment registered with
 * EventBus from view creation to onDestroy, and turns visibility hints into calls to the abstract
 * loadData. setUserVisibleHint and onViewCreated share pendingVisibleLoad, so a fragment made
 * visible before its view exists still loads once the view is ready. It also holds paging state, a
 * main-thread Handler and the screen size measured in onCreateView. Its helpers cover activity
 * transitions, pull-to-refresh lists whose callback receives 1 for refresh and 2 for load-more,
 * video picking and unit conversion.
 */
package com.belbetro.jianduixiang.activity.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.home.HomeActivity;
import com.belbetro.jianduixiang.adapter.base.FootBean;
import com.belbetro.jianduixiang.entity.UserInfo;
import com.belbetro.jianduixiang.utils.SingleCallback;
import com.belbetro.jianduixiang.utils.SpUtils;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.utils.pay.AliPayTask;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.MediaFileHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.view.SwipeRefreshLayout;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.xutils.x;

/**
 * 所有内嵌Fragment的父类
 */
public abstract class BaseFragment extends PermissionsFragment {
    /**
     * Mirrors the latest visibility hint; written only by setUserVisibleHint.
     */
    protected boolean visibleToUser;
    public int screenWidth;
    public int screenHeight;
    public DialogHelper pageHelper;
    /**
     * Assigned in onCreateView, so pickVideo works only after the view has been created.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickVideoLauncher;
    /**
     * Set by both onAttach overloads and cleared in onDetach; getUcode, getUserInfo and
     * onViewCreated refill it from getActivity when it is null.
     */
    public Activity activity;

    // 标识是否已注入View
    private boolean viewInjected = false;
    // 可见时View尚未创建，待onViewCreated再加载
    private boolean pendingVisibleLoad = false;

    /**
     * Paging state left to subclasses: pageNumber starts at 1 and pageSize is the number of items
     * per request.
     */
    public int pageSize = 18;
    public int defaultHeight = 70;
    public String keyword = "";
    public String category = "";
    public int pageNumber = 1;
    public FootBean footInfo = new FootBean();

    /**
     * Bound to the main looper, so posted work runs on the UI thread; BaseHuDongFragment clears
     * all of its pending messages, not just its own.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Animates translationY from the current offset to targetY over 300 ms with acceleration, so a
     * view already partly moved continues from where it is.
     */
    public static void slideOut(View view, float targetY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), targetY);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Decelerates back to translationY 0 from wherever the view currently sits, over the same 300
     * ms.
     */
    public static void slideIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }


    /**
     * Receives the picker result; a null Uri, which the picker returns when nothing is chosen, or
     * a null or empty path from MediaFileHelper ends here without calling onPathSelected.
     */
    private void handlePickedUri(Uri sourceUri) {
        if (sourceUri != null) {
            String resultPath = MediaFileHelper.handlePickedVideo(activity, sourceUri);
            if (resultPath != null && !resultPath.equals("")) {
                onPathSelected(resultPath);
            }
        }
    }

    /**
     * Empty hook through which subclasses receive the path of a picked video.
     */
    protected void onPathSelected(String path) {
    }

    // 抽象方法：子类必须实现加载数据
    protected abstract void loadData();

    // 可选回调：不可见时触发（子类可重写）
    protected void onUserHidden() {
    }

    // 生命周期：Fragment附加到Activity时
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks that injection happens here, so onViewCreated does not inject a second time.
        viewInjected = true;
        // Registered on each view creation, but unregistered only in onDestroy.
        EventBus.getDefault().register(this);
        // Screen width and height in pixels from the default display, kept for subclasses' layout
        // math.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        pickVideoLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), (sourceUri) -> {
            handlePickedUri(sourceUri);
        });
        // Returns the root view built by xUtils view injection, which also fills the subclass's
        // annotated view fields.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onDestroy() {
        LogUtil.logDebug("BaseFragment", getClass().getSimpleName() + "-------------onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 生命周期：Fragment与Activity解绑时
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    // 生命周期：View创建完成后
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reached without prior injection only when a subclass overrides onCreateView without
        // calling this class's version.
        if (!viewInjected) {
            // 自动注入View
            x.view().inject(this, getView());
        }
        // 确保activity非空
        if (activity == null) {
            activity = getActivity();
        }

        LogUtil.logDebug("onViewCreated","onViewCreated");
        // Finishes a load that setUserVisibleHint deferred because there was no view yet; the flag
        // is cleared first so the load runs once, and only if the fragment is still visible.
        if (pendingVisibleLoad && getUserVisibleHint()) {
            pendingVisibleLoad = false;
            onUserVisible();
        }
    }

    // 对用户可见时加载数据
    protected void onUserVisible() {
        // Default visible action is a plain reload; subclasses may override this to do more.
        loadData();
    }

    // 重写用户可见性变化回调
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility comes from the hint itself, so each true call reloads through loadData, even
        // when repeated; before the view exists the load waits for onViewCreated.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            if (getView() == null) {
                pendingVisibleLoad = true;
                return;
            }
            onUserVisible();
        } else {
            // pendingVisibleLoad is not cleared here, but onViewCreated also checks the current
            // hint, so a fragment hidden again before its view exists does not load.
            visibleToUser = false;
            onUserHidden();
        }
    }

    /**
     * Starts the target from the host activity with the push-left transition; getActivity must be
     * non-null, so call this only while attached.
     */
    protected void startActivityPushLeft(Class<?> targetActivity) {
        Intent intent = new Intent(getActivity(), targetActivity);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void applyPushLeftAnimation() {
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * CLEAR_TOP brings an existing instance of the target forward and finishes the activities
     * above it in the task; extras may be null.
     */
    protected void startActivityClearTop(Class<?> targetActivity, Bundle extras) {
        Intent intent = new Intent(getActivity(), targetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        applyPushLeftAnimation();
    }

    /**
     * Builds a vertical list with swipe-to-refresh, where a pull calls callback with 1 and
     * reaching the end calls it with 2; the cast below requires the RecyclerView's item animator
     * to be a SimpleItemAnimator.
     */
    public void setupRefreshList(Activity act, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, RecyclerView.Adapter adapter, SingleCallback callback) {
        // 设置下拉刷新监听和样式
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callback.onResult(1);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off change animations makes notifyItemChanged rebind an item in place without
        // the cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取 RecyclerView 的 LayoutManager 和最后一个可见项的位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 18 items and last visible position 17, 17 + 1 == 18 and 17 >= 10,
                // so load-more fires; a list of fewer than 11 items never triggers it, and while a
                // refresh is spinning the spinner is stopped instead of loading more.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // 检查是否滑动到底且超过某个阈值，是则加载更多
                if (lastVisibleItemPosition + 1 == adapter.getItemCount() && lastVisibleItemPosition >= 10) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    callback.onResult(2);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * Returns the stored ucode as text, falling back to the empty-string default when none has
     * been saved.
     */
    public String getUcode() {
        if (activity == null) {
            activity = getActivity();
        }
        return SpUtils.get(activity, "jdx_ucode", "").toString();
    }

    public UserInfo getUserInfo() {
        if (activity == null) {
            activity = getActivity();
        }
        return UserInfoHelper.getCurrentUser(activity);
    }

    /**
     * Example: "a,,b," gives [a, , b] because String.split drops trailing empty strings; an input
     * of only commas yields an empty array, returned as an empty list, and a null input throws
     * NullPointerException.
     */
    public ArrayList<String> splitToList(String input) {
        ArrayList<String> resultList = new ArrayList<>();
        String[] splitArray = input.split(",");
        if (splitArray == null || splitArray.length <= 0) {
            return resultList;
        }
        for (int i = 0; i < splitArray.length; i++) {
            resultList.add(splitArray[i]);
        }
        return resultList;
    }

    public boolean isWechatInstalled() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, null);
        // Registers with the app id held in AliPayTask, then reports true only when WeChat is
        // installed and its supported API level is at least the constant in the return.
        wxApi.registerApp(AliPayTask.WX_APP_ID);
        // 要求已安装微信且SDK版本足够新
        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 570425345;
    }

    public void pickVideo() {
        pickVideoLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
    }

    /**
     * getHeight is the laid-out height, so call this after layout; before layout it is 0 and the
     * new height equals just the status bar height, which also becomes the top padding.
     */
    public void addTopInset(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = view.getHeight() + HomeActivity.statusBarHeight;
        view.setPadding(0, HomeActivity.statusBarHeight, 0, 0);
    }

    /**
     * Context overload that also stores the host; the cast assumes the context is an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

}
