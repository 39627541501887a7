/*
 * Shows the help centre. onCreate sets the title and requests the question list. The response
 * callback parses the JSON into ChangJian entries and posts them to a Handler, which rebuilds the
 * list layout with one expandable row per entry. Tapping a row toggles its answer text and swaps
 * the arrow icon, and a separate click target opens the about-us screen.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.entity.ChangJian;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置：帮助中心
 */
@ContentView(R.layout.activity_setting_help)
public class Setting_HelpActivity extends BaseActivity {
    @ViewInject(R.id.ll_changjianwenti)
    private LinearLayout commonQuestionsLayout;

    /**
     * Created with the constructing thread's Looper, so rows are built on that thread; a message
     * with what 0 carries the parsed ArrayList.
     */
    Handler handler = new Handler(){
        public void handleMessage(@NonNull Message msg) {
            if (msg.what==0){
                final ArrayList<ChangJian> listInfo = (ArrayList) msg.obj;

                // Clearing first makes a repeated response replace the rows instead of appending
                // duplicates.
                commonQuestionsLayout.removeAllViews();

                for (int i=0;i<listInfo.size();i++){
                    // Inflated with a null parent, so the item root's XML layout params are not
                    // applied; addView then gives it the container's defaults.
                    View itemView = LayoutInflater.from(Setting_HelpActivity.this).inflate(R.layout.item_mine_fankui, null);

                    TextView titleLayout = itemView.findViewById(R.id.tv_title);
                    final ImageView arrowLayout = itemView.findViewById(R.id.iv_jiantou);
                    TextView textText = itemView.findViewById(R.id.tv_text);
                    final LinearLayout textLayout = itemView.findViewById(R.id.ll_text);

                    ChangJian changJian = listInfo.get(i);

                    titleLayout.setText(changJian.getTitle());
                    textText.setText(changJian.getText());

                    // Each row's listener holds its own answer layout and arrow, so toggling one
                    // row leaves the others unchanged.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isShown also requires the row to be attached and its ancestors
                            // visible; for a row on screen it follows the answer layout's own
                            // visibility.
                            if (textLayout.isShown()){
                                textLayout.setVisibility(View.GONE);
                                arrowLayout.setImageResource(R.mipmap.down_arrow);
                            }else {
                                textLayout.setVisibility(View.VISIBLE);
                                arrowLayout.setImageResource(R.mipmap.up_arrow);
                            }


                        }
                    });

                    commonQuestionsLayout.addView(itemView);
                }

            }
        }
    };

    /**
     * Sends the user code as the only parameter; nothing is shown if the request fails, the data
     * is empty, or the list parses to no entries.
     */
    private void loadHelpCenter(){
        RequestParams request = new RequestParams();
        request.add("ucode",getUcode2());

        new HttpRequest(Setting_HelpActivity.this, "https://api.example/api.php/global/HelpCenter",request,new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what==0) {
                    String data = msg.getData().getString("data");

                    LogUtil.logDebug("opinion","data="+data);

                    if (!TextUtils.isEmpty(data)) {
                        Gson gson = new Gson();

                        // For a List type token Gson builds an ArrayList, which this assignment
                        // relies on.
                        ArrayList<ChangJian> listInfo = gson.fromJson(data, new TypeToken<List<ChangJian>>() {}.getType());
                        if(listInfo!=null && listInfo.size()>0){
                            // Parsing is done in the callback, and the view work is handed to the
                            // Handler through a what 0 message.
                            Message handlerMsg = new Message();
                            handlerMsg.what = 0;
                            handlerMsg.obj = listInfo;

                            handler.sendMessage(handlerMsg);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("常见问题");

        // Loading starts as soon as the screen is created; rows appear only once the response
        // arrives.
        loadHelpCenter();
    }

    @Event(R.id.ll_aboutus)
    private void onAboutUsClick(View v){
        openActivity(Setting_AboutUsActivity.class);
    }



}
