/*
 * Builds a fixed list of eight icon-and-label entries when the view is created and hands it to
 * ChatMoreAdapter, which backs the grid injected from the more_button layout. Nothing is loaded
 * afterwards, since loadData is left empty.
 */
package com.belbetro.jianduixiang.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseFragment;
import com.belbetro.jianduixiang.adapter.putong.ChatMoreAdapter;
import com.belbetro.jianduixiang.entity.ChatMore;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.more_button)
public class Chat_GD_Fragment extends BaseFragment {

    @ViewInject(R.id.ll_more_button)
    GridView gridView;

    ChatMoreAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The labels are literal Chinese strings (picture, location, gift, riddles, truth, brain
        // teasers, entertainment chat, question and answer), passed to the adapter in the order
        // added.
        ArrayList<ChatMore> data = new ArrayList<>();
        data.add(new ChatMore(R.mipmap.message_window_icon_photo, "图片"));
        data.add(new ChatMore(R.mipmap.message_window_icon_position, "位置"));
        data.add(new ChatMore(R.mipmap.message_window_icon_gift, "礼物"));
        data.add(new ChatMore(R.mipmap.message_window_icon_riddle, "猜谜语"));
        data.add(new ChatMore(R.mipmap.message_window_icon_sincere, "真心话"));
        data.add(new ChatMore(R.mipmap.message_window_icon_brain, "脑筋急转弯"));
        data.add(new ChatMore(R.mipmap.message_window_icon_entertainment, "娱乐杂谈"));
        data.add(new ChatMore(R.mipmap.message_window_icon_question, "我问你答"));

        // activity comes from BaseFragment; the adapter is kept in a field but not changed after
        // this point.
        adapter = new ChatMoreAdapter(activity, data);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {

    }
}
