/*
 * Renders a list of Chat_Text entries as single text rows, each highlighted in one of two ways.
 * getView reuses recycled rows through a holder that caches the text view. It then picks the mode
 * from the entry's second string: when that string is empty, every digit run in the first string
 * is coloured and bolded through an HTML round trip; otherwise only the first occurrence of the
 * second string inside the first is styled with spans. The list is the caller's own reference, not
 * a copy.
 */
package com.belbetro.jianduixiang.adapter.putong;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Chat_Text;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天文本列表适配器
 */

public class ChatTextAdapter extends BaseAdapter {
    private Activity activity;
    List<Chat_Text> chatTexts = new ArrayList<Chat_Text>();

    public ChatTextAdapter(Activity activity, List<Chat_Text> chatTexts) {
        this.chatTexts = chatTexts;
        this.activity = activity;
    }


    /**
     * 数字高亮显示
     **/
    public void highlightNumbers(TextView textView, String full) {
        // Each maximal digit run is captured as group 1 so the replacement can wrap it. For
        // example, "call 123 at 4" gets separate font and bold wrappers around "123" and around
        // "4".
        String regex = "(\\d+)";
        String replaceAll = full.replaceAll(regex,
                "<font color='#ff4d75'><b>$1</b></font>");
        // From API 24 the overload that takes flags is used; FROM_HTML_MODE_LEGACY keeps the same
        // parsing as the older single-argument form used in the else branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textView.setText(
                    Html.fromHtml(replaceAll, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
        } else {
            textView.setText(Html.fromHtml(replaceAll));// or for older api
        }
    }

    /**
     * 关键词高亮显示
     **/
    public void highlightKeyword(TextView textView, String full, String key) {
        SpannableString spanText = new SpannableString(full);
        // Only the first match is styled. For full "abcab" and key "ab", start is 0 and end is 2,
        // so the second "ab" stays plain. An absent key gives -1, and the text is set without
        // spans.
        int start = full.indexOf(key);
        int end = start + key.length();
        if (start >= 0) {
            // Both spans are exclusive at each end, so text inserted at the edges would not
            // inherit the colour or the bold.
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d75")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spanText);
    }

    @Override
    public int getCount() {
        return this.chatTexts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chatTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ChatTextViewHolder holder;
        if (convertView == null) {
            holder = new ChatTextViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_chat_vip, null);
            holder.contentView = (TextView) view.findViewById(R.id.tv_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChatTextViewHolder) view.getTag();
        }
        Chat_Text chatText = chatTexts.get(position);
        String t1 = chatText.getT1();
        String t2 = chatText.getT2();
        // t2 acts as the mode switch: an empty string selects digit highlighting, and anything
        // else is the keyword to find in t1. A null t2 throws here.
        if (t2.equals("")) {
            highlightNumbers(holder.contentView, t1);
        } else {
            highlightKeyword(holder.contentView, t1, t2);
        }
        return view;
    }

    /**
     * Cached in the row's tag so that recycled rows skip the findViewById lookup.
     */
    class ChatTextViewHolder {
        TextView contentView;
    }
}
