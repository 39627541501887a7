/*
 * Fills each row of the blacklist screen from the owning activity's list items. Type 1 rows show a
 * blocked user's avatar, name and block time, and get an unblock click handler. Type 9 rows either
 * expand into a full empty-state placeholder or shrink to a padded footer. That choice reads the
 * activity's fetchedCount and page and writes back emptyShown, which the activity's response
 * handler checks before rebuilding the list.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.adapter.base.BaseViewHolder;
import com.belbetro.jianduixiang.adapter.base.ViewItem;
import com.belbetro.jianduixiang.adapter.base.ItemBinder;
import com.belbetro.jianduixiang.entity.LaHei;
import com.belbetro.jianduixiang.utils.AppState;
import com.belbetro.jianduixiang.utils.GlideImageLoader;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.TimeUtil;

class LaHeiItemBinder implements ItemBinder {
    /**
     * Activity whose list, paging counters and empty-state flag the binder reads and writes.
     */
    final Setting_LaHeiActivity owner;

    LaHeiItemBinder(Setting_LaHeiActivity owner){
        this.owner = owner;
    }

    @Override
    public void bind(BaseViewHolder holder, ViewItem t, int position) {
        LogUtil.logDebug("getblack_lists","t.gettype()="+t.gettype());
        switch (t.gettype()) {
            case 1: {
                final LaHei lahei = (LaHei) t.getdata();
                LogUtil.logDebug("getblack_lists","lahei="+lahei.toString());

                ImageView userImage = (ImageView) holder.getView(R.id.iv_head);
                TextView nameText = (TextView) holder.getView(R.id.tv_name);
                TextView timeText = (TextView) holder.getView(R.id.tv_integral);
                TextView deleteText = (TextView) holder.getView(R.id.huifu);

                GlideImageLoader.getInstance().loadImageCropped(owner.activity, lahei.getHead_img(), userImage);
                nameText.setText(lahei.getNack_name());
                timeText.setText("拉黑时间：" + TimeUtil.formatDate(lahei.getBlack_time()));
                // The listener keeps the row's position at bind time; the response callback uses
                // it to find the tapped item when the request is sent.
                deleteText.setOnClickListener(new UnblackClickListener(this, lahei, position));
            }
            break;
            case 9: {
                RelativeLayout lahei_layout2 = (RelativeLayout) holder.getView(R.id.ll_item);
                LinearLayout profile_check_layout = (LinearLayout) holder.getView(R.id.ll_noresource);
                // Only an empty first page counts as empty: page 1 with 0 results shows the
                // placeholder, while page 3 with 0 results keeps the footer.
                if (owner.fetchedCount == 0 && owner.page == 1) {
                    // Recording that the placeholder is up lets the activity skip rebuilding the
                    // list when a later fetch also returns nothing.
                    owner.emptyShown = true;

                    // The row is stretched to fill its parent so the placeholder covers the whole
                    // list area.
                    lahei_layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    lahei_layout2.setVisibility(View.VISIBLE);
                    profile_check_layout.setVisibility(View.VISIBLE);

                    AppState.showEmptyState(null, profile_check_layout, "黑名单");
                } else {
                    owner.emptyShown = false;

                    // Non-empty lists get 20dp of bottom padding under the footer row instead of
                    // the placeholder.
                    lahei_layout2.setPadding(0, 0, 0, owner.dpToPx(20));
                    profile_check_layout.setVisibility(View.GONE);
                }
            }
            break;
        }
    }
}
