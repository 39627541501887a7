/*
 * Feeds a RecyclerView with a list of AnQuan_JuBao reports, preceded by one header row. Row 0 is
 * always the header type and every later row maps to the report one index earlier, so the view
 * type, the item count and the bind offset must all agree on that single leading row. The
 * constructor also records the default display's width in a static field shared by all instances.
 * The header row is inflated but given no data. Only content rows are filled, with title, creation
 * time and type.
 */
package com.belbetro.jianduixiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.AnQuan_JuBao;

import java.util.ArrayList;

public class Mine_WeiGuiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Replaced in the constructor by the caller's list reference, so later changes to that list
     * show here once the adapter is notified.
     */
    ArrayList<AnQuan_JuBao> reports = new ArrayList<>();
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CONTENT = 2;

    /**
     * Rows ahead of the reports: getItemCount adds this and onBindViewHolder subtracts one to
     * match, so both must change together.
     */
    private int headerCount = 1;
    /**
     * Static, so every instance sees the value from the most recently constructed adapter.
     */
    public static int screenWidth;

    public Mine_WeiGuiAdapter(Activity activity, ArrayList<AnQuan_JuBao> reports) {
        this.activity = activity;
        this.reports = reports;

        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = manager.getDefaultDisplay();
        // getSize fills the Point with the display size in pixels, and only the width is kept.
        display.getSize(point);
        screenWidth = point.x;
    }

    /**
     * position is already an index into reports, not an adapter position. Passing the raw adapter
     * position would shift every row by one and overrun on the last row.
     */
    private void bindContent(final ContentViewHolder holder, final int position) {
        final AnQuan_JuBao report = reports.get(position);

        holder.nameView.setText(report.getTitle());
        holder.addressView.setText(report.getCreate_time());

       holder.integralView.setText(report.getType());
        holder.integralView.setVisibility(View.VISIBLE);


    }

    @Override
    public int getItemCount() {
        return reports.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With no reports the count is 1, and this header is the only row.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            // Adapter position 3 binds reports.get(2). Header holders match no check here and stay
            // unbound.
            bindContent((ContentViewHolder) holder, position - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anquan_jilu_header, parent, false));
        } else if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anquan_jilu, parent, false));
        }
        // Not reached, because getItemViewType only returns the two types handled above.
        return null;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public TextView nameView;
        public TextView integralView;
        public TextView addressView;
        public LinearLayout locationTipLayout;
        public TextView distanceView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            nameView = itemView.findViewById(R.id.tv_name);
            integralView = itemView.findViewById(R.id.tv_integral);
            addressView = itemView.findViewById(R.id.tv_address);
            locationTipLayout = itemView.findViewById(R.id.ll_location_tip);
            distanceView = itemView.findViewById(R.id.tv_distance);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public TextView footerText;
        public ProgressBar progressBar;

        public FootViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_item);
            footerText = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.iv_head);
        }
    }
}
