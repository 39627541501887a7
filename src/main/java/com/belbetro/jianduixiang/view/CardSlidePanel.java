/*
 * Shows a two-card stack bound to consecutive entries of the data list, lets the user drag the top
 * card sideways, and reports clicks, shown cards and vanished cards through one listener. Only
 * currentIndex moves: each finished swipe increments it and rebinds both views, so the same two
 * inflated cards serve the whole list. Interception decides when a horizontal move becomes a drag,
 * and onTouchEvent moves the card and decides on release whether to swipe or spring back. Once
 * currentIndex reaches the list size, both cards are hidden and drags, swipes and clicks are
 * ignored.
 */
package com.belbetro.jianduixiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 赏金猎婚的卡片堆：上面一张是 currentIndex 的资料，下面垫着下一张。
 * 左右拖动超过卡片宽度的 1/4 松手就滑走（向左 orientation 0，向右 1），否则弹回；
 * 滑走后回调 onCardVanish，再显示下一张并回调 onShow。
 * 点头像、页面上的 card_left_btn / card_right_btn / card_next_btn 都通过 onItemClick(view, currentIndex) 交给页面。
 */
public class CardSlidePanel extends FrameLayout {

    public interface CardSwitchListener {
        void onItemClick(View view, int index);

        void onShow(int index);

        void onCardVanish(int orientation, int index);
    }

    /**
     * 当前最上面一张卡片在数据里的下标；换新一页数据前由页面置 0
     */
    public int currentIndex = 0;
    /**
     * fillData replaces this reference, and getresourse hands back the same list, so caller edits
     * appear on the next rebind.
     */
    private List<UserDetailsBean> dataList = new ArrayList<>();
    private CardSwitchListener cardSwitchListener;
    /**
     * Added before topCard, so it is drawn underneath it, and shown at 95% scale so it peeks out
     * as the next card.
     */
    private final View backCard;
    private final View topCard;
    /**
     * Platform minimum travel in pixels before a move counts as a drag rather than a tap.
     */
    private final int touchSlop;
    /**
     * X of the last ACTION_DOWN; the drag offset is measured from it.
     */
    private float downX;
    /**
     * Set once interception claims the gesture, and cleared on each down and on up or cancel.
     */
    private boolean dragging;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        backCard = LayoutInflater.from(context).inflate(R.layout.card_home_item, this, false);
        topCard = LayoutInflater.from(context).inflate(R.layout.card_home_item, this, false);
        backCard.setScaleX(0.95f);
        backCard.setScaleY(0.95f);
        addView(backCard);
        addView(topCard);
        // Only the top card's avatar is clickable; the back card sits underneath it and gets no
        // listener.
        topCard.findViewById(R.id.iv_head).setOnClickListener(btnListener);
        // Binding against the empty list hides both cards until fillData supplies entries.
        showCards();
    }

    private final OnClickListener btnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored once the list is used up, so the page never receives an index past the end.
            if (cardSwitchListener != null && currentIndex < dataList.size()) {
                cardSwitchListener.onItemClick(v, currentIndex);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 底部三个按钮在页面布局里，和卡片共用同一个点击回调
        int[] buttons = {R.id.card_left_btn, R.id.card_right_btn, R.id.card_next_btn};
        for (int id : buttons) {
            // Looked up from the root view, so the buttons are found only after the panel is
            // attached; if an id is absent from the layout, that button is skipped.
            View button = getRootView().findViewById(id);
            if (button != null) {
                button.setOnClickListener(btnListener);
            }
        }
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    public List<UserDetailsBean> getresourse() {
        return dataList;
    }

    /**
     * 换上一页新数据，从 currentIndex 开始显示
     */
    public void fillData(List<UserDetailsBean> list) {
        dataList = list;
        showCards();
        // onShow fires here because no swipe announces the first card of a new page. If
        // currentIndex is not reset, the stack resumes at the old position, or shows nothing when
        // that position is past the new list's end.
        if (cardSwitchListener != null && currentIndex < dataList.size()) {
            cardSwitchListener.onShow(currentIndex);
        }
    }

    /**
     * 把最上面一张卡片滑走，orientation 0 向左，1 向右
     */
    public void swipeCard(final int orientation) {
        if (currentIndex >= dataList.size()) {
            return;
        }
        // Sends the card 1.5 widths away so the tilted card fully leaves the view; for a 1000 px
        // panel the target is -1500 to the left or +1500 to the right.
        float target = (orientation == 0 ? -1 : 1) * getWidth() * 1.5f;
        topCard.animate().translationX(target).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Captured before the increment, so onCardVanish gets the card that left while
                // onShow gets the new top card.
                int vanished = currentIndex;
                currentIndex++;
                // Rebinding resets the view that just flew out back to the centre, now showing the
                // next entry.
                showCards();
                if (cardSwitchListener != null) {
                    cardSwitchListener.onCardVanish(orientation, vanished);
                    // After the last card vanishes, onShow is not called and the page sees only
                    // onCardVanish with the final index.
                    if (currentIndex < dataList.size()) {
                        cardSwitchListener.onShow(currentIndex);
                    }
                }
            }
        }).start();
    }

    private void showCards() {
        // Cancelling first keeps a running swipe or spring-back animation from moving the card
        // after it has been rebound.
        topCard.animate().cancel();
        topCard.setTranslationX(0);
        topCard.setRotation(0);
        bindCard(topCard, currentIndex);
        bindCard(backCard, currentIndex + 1);
    }

    private void bindCard(View card, int index) {
        // An index past the end hides the card instead of throwing; when one entry is left, only
        // the back card is hidden.
        if (index >= dataList.size()) {
            card.setVisibility(INVISIBLE);
            return;
        }
        card.setVisibility(VISIBLE);
        UserDetailsBean user = dataList.get(index);
        GlideImageLoader.getInstance().loadRoundedUrlWithContext(getContext(), user.getDefault_img(), (ImageView) card.findViewById(R.id.iv_head), 16);
        ((TextView) card.findViewById(R.id.tv_name)).setText(user.getNack_name());
        // The info line is built from age with a 岁 suffix, then city and distance, and joined with
        // a middle dot using the ToastUtils helpers.
        ArrayList<String> info = new ArrayList<>();
        ToastUtils.addWithSuffix(info, user.getAge(), "岁");
        ToastUtils.addIfNotEmpty(info, user.getCity());
        ToastUtils.addIfNotEmpty(info, user.getDistance());
        ((TextView) card.findViewById(R.id.tv_info)).setText(ToastUtils.joinWithSeparator(info, "·"));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undecided; returning false lets the down event reach the
                // avatar.
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向移动超过 touchSlop 才算拖动，点头像仍交给头像自己
                if (currentIndex < dataList.size() && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps an enclosing scrolling parent from taking over the gesture once the
                    // card is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true after a drag starts routes the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // A down event arrives here only when no child consumed it; claiming it only while
                // cards remain lets an empty panel pass touches on.
                return currentIndex < dataList.size();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                topCard.setTranslationX(dx);
                // Tilt scales with the offset: a drag of half the width tilts the card 5 degrees,
                // and a full width tilts it 10.
                topCard.setRotation(dx / getWidth() * 10);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float moved = topCard.getTranslationX();
                // Only a real lift can trigger a swipe, and a cancel always springs back. For a
                // 1000 px panel the card must be more than 250 px off centre, and the sign of the
                // offset picks the direction.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) > getWidth() / 4f) {
                    swipeCard(moved < 0 ? 0 : 1);
                } else {
                    topCard.animate().translationX(0).rotation(0).setDuration(200).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
