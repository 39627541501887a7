/*
 * Drives a swipeable stack of cards for an ItemTouchHelper: only left and right swipes are
 * allowed, and the last element of the cards list is taken as the top card. A finished swipe
 * removes that element, passes it and the direction to the listener, and refreshes the adapter.
 * While a card moves, onChildDraw fades the like/dislike overlays on the top card and pulls the
 * lower cards up and larger. startAutoSwipe replays the same drawing from a timer to swipe the top
 * card without a touch.
 */
package com.belbetro.jianduixiang.view.fujin;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.FindLove_CardAdapter;
import com.belbetro.jianduixiang.entity.Fujin;
import com.belbetro.jianduixiang.utils.GiftSelectListener;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserInfoHelper;
import com.belbetro.jianduixiang.view.MRecyclerView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Alpha used to hide the like/dislike overlays.
     */
    float unselectedAlpha = 0.0f;
    /**
     * Horizontal distance in pixels at which the top card's overlay reaches full alpha.
     */
    float maxSwipeDistance = 500;
    private List<Fujin> cards;
    private FindLove_CardAdapter adapter;
    GiftSelectListener swipeListener;
    /**
     * Pixel distance past which onChildDraw hides every overlay.
     */
    public int threshold;
    /**
     * Static, so one auto-swipe blocks another across every instance of this callback.
     */
    public static boolean isAnimating = false;
    public Activity activity;

    public ItemTouchHelperCallback(Activity activity, List<Fujin> cards, FindLove_CardAdapter adapter, int threshold, GiftSelectListener swipeListener) {
        this.activity = activity;
        this.cards = cards;
        this.adapter = adapter;
        this.swipeListener = swipeListener;
        this.threshold = threshold;
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Fakes a swipe of the topmost child: a Timer ticks every 10 ms and posts to a Handler, which
     * redraws through onChildDraw and, at the end, removes the card.
     */
    public void startAutoSwipe(MRecyclerView recyclerView, int dirction) {
        if (isAnimating) return;
        isAnimating = true;
        // The last child the layout manager holds is taken as the top card; with no children the
        // flag is released and nothing happens.
        int index = recyclerView.getLayoutManager().getChildCount() - 1;
        if (index < 0) {
            isAnimating = false;
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View targetView = layoutManager.getChildAt(index);
        FindLove_CardAdapter.CardViewHolder holder = (FindLove_CardAdapter.CardViewHolder) recyclerView.getChildViewHolder(layoutManager.getChildAt(index));
        int elapsed[] = new int[]{0};
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        // Final message: drop the top card, tell the listener, then reset the
                        // view's transforms because the adapter refresh reuses it.
                        if (cards.size() > 0) {
                            Fujin item = cards.remove(cards.size() - 1);
                            swipeListener.accept(item, dirction);
                            //Dispatch the event when the animation is over
                            adapter.notifyDataSetChanged();
                            targetView.setTranslationX(0);
                            targetView.setTranslationY(0);
                            targetView.setRotation(0);
                        } else {
                            // With the list already empty there is nothing to remove, so the flag
                            // is released instead.
                            isAnimating = false;
                        }
                        break;

                    case 2:
                        // A LEFT swipe gets a negative dX, mirroring a hand swipe.
                        onChildDraw(recyclerView.getCanvas(), recyclerView, holder,
                                dirction == ItemTouchHelper.LEFT ? -elapsed[0] : elapsed[0],
                                0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
                        break;
                }

            }
        };
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each 10 ms tick adds 30 px; after 67 ticks elapsed is 2010, which ends the run
                // and cancels the timer.
                elapsed[0] += 30;
                handler.sendEmptyMessage(2);
                if (elapsed[0] >= 2000) {
                    handler.sendEmptyMessage(1);
                    timer.cancel();
                }
            }
        }, 10, 10);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag directions, so cards cannot be reordered; only horizontal swipes.
        return makeMovementFlags(0
                , ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        boolean leftSwipeFlag = i == ItemTouchHelper.LEFT;
        LogUtil.logDebug("onLayoutChildren", "onSwiped  左滑:" + leftSwipeFlag);
        Fujin item = null;
        if (leftSwipeFlag) {
            item = cards.remove(cards.size() - 1);
            swipeListener.accept(item, i);
        } else {
            boolean headImg = UserInfoHelper.hasCustomAvatar(activity);
            if (headImg) {
                item = cards.remove(cards.size() - 1);
                swipeListener.accept(item, i);
            }
        }
        //Dispatch the event when the animation is over
        adapter.notifyDataSetChanged();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A card counts as swiped once it has moved 30% of its width, e.g. 300 px on a 1000 px
        // card.
        return .3f;
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Progress of the drag against half the list's width, capped at 1: with a 1080 px list, dX
        // 270 gives 0.5.
        float ratio = (float) Math.hypot(dX, dY) / (recyclerView.getWidth() / 2f);
        if (ratio > 1f) {
            ratio = 1f;
        }
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = recyclerView.getChildAt(i);
            ImageView iv_buxihuan = (ImageView) view.findViewById(R.id.iv_buxihuan);
            ImageView iv_xihuan = (ImageView) view.findViewById(R.id.iv_xihuan);
            // Level 0 is the last child, the top card; higher levels sit deeper. With STACK_LIMIT
            // at 4, both branches give childCount - i - 1.
            int level = (childCount == 4 ? CardStackConfig.STACK_LIMIT : childCount) - i - 1;
            if (level == 0) {
                // dX -250 shows the dislike icon at alpha 0.5; a right drag fades in the like icon
                // instead.
                float alpha = Math.abs(dX) / maxSwipeDistance;
                if (dX < 0) {
                    iv_buxihuan.setAlpha(alpha);//不喜欢
                } else {
                    iv_xihuan.setAlpha(alpha);//喜欢
                }
            } else {
                iv_buxihuan.setAlpha(unselectedAlpha);
                iv_xihuan.setAlpha(unselectedAlpha);
                //View is scaling and translating
                view.setTranslationY(level * CardStackConfig.TRANSLATE_STEP - CardStackConfig.TRANSLATE_STEP * ratio);
                view.setScaleX(1f - level * CardStackConfig.SCALE_STEP + CardStackConfig.SCALE_STEP * ratio);
                view.setScaleY(1f - level * CardStackConfig.SCALE_STEP + CardStackConfig.SCALE_STEP * ratio);
            }
            // Once the drag passes threshold, both overlays are hidden on every card, the top one
            // included.
            if (Math.abs(dX) >= threshold) {//如果已将滑出了threshold，将Overlay隐藏
                iv_buxihuan.setAlpha(unselectedAlpha);//不喜欢
                iv_xihuan.setAlpha(unselectedAlpha);//喜欢
            }
        }
        // The base class moves the dragged view by dX and dY; the code above only adjusts the
        // other cards and the overlays.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }


}
