// Stand-in for emojicon's EmojiconGridFragment (io.github.rockerhieu:emojicon, served only as a
// support-library build), on androidx. It shows a fixed set of emoji (the Unicode "Emoticons"
// block, U+1F600..U+1F64F) in a GridView of TextViews built in code, and reports the clicked one to
// the OnEmojiconClickedListener: the parent fragment if it is one, else the activity. The host then
// inserts it with EmojiconsFragment.input(..).
package io.github.rockerhieu.emojicon;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    static final List<Emojicon> EMOJICONS = new ArrayList<>();

    static {
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            EMOJICONS.add(Emojicon.fromCodePoint(cp));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return EMOJICONS.size();
            }

            @Override
            public Object getItem(int position) {
                return EMOJICONS.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) convertView;
                if (tv == null) {
                    tv = new TextView(parent.getContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(26);
                    int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
                    tv.setPadding(0, pad, 0, pad);
                }
                tv.setText(EMOJICONS.get(position).getEmoji());
                return tv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEmojiconClicked(EMOJICONS.get(position));
            }
        });
        return grid;
    }

    /**
     * The listener is looked up on each click, and when neither the parent fragment nor the
     * activity implements it the click does nothing; the real fragment takes the listener once on
     * attach and throws IllegalArgumentException if none implements it.
     */
    void onEmojiconClicked(Emojicon emojicon) {
        Fragment parent = getParentFragment();
        if (parent instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) parent).onEmojiconClicked(emojicon);
        } else if (getActivity() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
        }
        if (parent instanceof EmojiconsFragment) {
            ((EmojiconsFragment) parent).emojiconClicked(emojicon);
        }
    }
}
