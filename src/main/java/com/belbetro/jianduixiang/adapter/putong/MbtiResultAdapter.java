package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.CeShi_JG;
import com.belbetro.jianduixiang.entity.Mbti;
import com.belbetro.jianduixiang.entity.Mbti2;

import java.util.ArrayList;

public class MbtiResultAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Holds exactly eight entries once constructed. getView reads position + 1 or position - 1, so
     * the pairing depends on this count and order.
     */
    ArrayList<Mbti2> items = new ArrayList<>();
    /**
     * Kept only as the source of the four pairs; nothing else reads it after construction.
     */
    CeShi_JG result;


    public MbtiResultAdapter(Activity activity, CeShi_JG result) {
        this.result = result;
        this.activity = activity;
        Mbti mbti = result.getMbti();
        items.clear();
        // get(1) fails if any of the four lists holds fewer than two entries, and then
        // construction throws.
        items.add(mbti.getM().get(0));
        items.add(mbti.getM().get(1));
        items.add(mbti.getB().get(0));
        items.add(mbti.getB().get(1));
        items.add(mbti.getT().get(0));
        items.add(mbti.getT().get(1));
        items.add(mbti.getI().get(0));
        items.add(mbti.getI().get(1));
    }

    /**
     * Both flags together mean "at least as large as the partner". Positions 0-1, 2-3, 4-5 and 6-7
     * each get their own accent colour. Any index outside 0 to 7 leaves the text colour unchanged.
     */
    private void setTextColorForIndex(TextView view, boolean selfLarger10, boolean selfLarger20, int index) {
        switch (index) {
            case 0:
            case 1:
                if (selfLarger10 || selfLarger20) {
                    view.setTextColor(Color.parseColor("#ff4d75"));
                } else {
                    view.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case 2:
            case 3:
                if (selfLarger10 || selfLarger20) {
                    view.setTextColor(Color.parseColor("#EB7C21"));
                } else {
                    view.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case 4:
            case 5:
                if (selfLarger10 || selfLarger20) {
                    view.setTextColor(Color.parseColor("#25C489"));
                } else {
                    view.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case 6:
            case 7:
                if (selfLarger10 || selfLarger20) {
                    view.setTextColor(Color.parseColor("#4AB2D6"));
                } else {
                    view.setTextColor(Color.parseColor("#999999"));
                }
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_cheshi_item, null);
            holder.title1 = convertView.findViewById(R.id.tv_text1);
            holder.progress1 = convertView.findViewById(R.id.myprogress1);
            holder.left = convertView.findViewById(R.id.ll_left);

            holder.title2 = convertView.findViewById(R.id.tv_text2);
            holder.progress2 = convertView.findViewById(R.id.myprogress2);
            holder.right = convertView.findViewById(R.id.ll_right);

            // Bars are disabled once, on inflation; the state stays with the view when it is
            // recycled.
            holder.progress1.setEnabled(false);
            holder.progress2.setEnabled(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Mbti2 model = items.get(position);
        // Both halves exist in every row, and the unused one is hidden, because a recycled view
        // may come from a row of the other parity.
        if (position % 2 == 0) {
            int num1 = model.getNum();
            // position + 1 stays in range, because the highest even position is 6 among eight
            // entries.
            int num2 = items.get(position + 1).getNum();
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);

            holder.title1.setText(model.getText());
            // Example: with scores 60 and 40, the left row is coloured and the right row grey;
            // with 50 and 50, both rows are coloured.
            boolean selfLarger10 = num1 > num2;
            boolean selfLarger20 = num1 == num2;
            setTextColorForIndex(holder.title1,selfLarger10,selfLarger20,position);

            // Even positions 0, 2, 4 and 6 take the left-hand drawable of pairs 1 to 4.
            switch (position) {
                case 0:
                    holder.progress1.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar1l));
                    break;
                case 2:
                    holder.progress1.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar2l));
                    break;
                case 4:
                    holder.progress1.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar3l));
                    break;
                case 6:
                    holder.progress1.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar4l));
                    break;
            }

            // The raw number is used as progress directly, with no scaling against the partner's
            // score.
            holder.progress1.setProgress(num1);

        } else {
            // position - 1 is the pair's first entry. Odd positions start at 1, so the index is
            // never negative.
            int num2 = items.get(position - 1).getNum();
            int num3 = model.getNum();
            holder.title2.setText(model.getText());
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);

            boolean selfLarger21 = num3 > num2;
            boolean equal21 = num2 == num3;
            setTextColorForIndex(holder.title2, selfLarger21, equal21, position);
            // Odd positions 1, 3, 5 and 7 take the right-hand drawable of pairs 1 to 4.
            switch (position) {
                case 1:
                    holder.progress2.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar1r));
                    break;
                case 3:
                    holder.progress2.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar2r));
                    break;
                case 5:
                    holder.progress2.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar3r));
                    break;
                case 7:
                    holder.progress2.setProgressDrawable(activity.getDrawable(R.drawable.my_progressbar4r));
                    break;
            }

            holder.progress2.setProgress(num3);

        }

        return convertView;
    }

    class ViewHolder {
        TextView title1;
        LinearLayout left;
        ProgressBar progress1;
        TextView title2;
        LinearLayout right;
        ProgressBar progress2;
    }

}
