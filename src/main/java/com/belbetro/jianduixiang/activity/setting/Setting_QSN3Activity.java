/*
 * Static page that only sets the screen title for the youth content rules; everything else comes
 * from its layout.
 */
package com.belbetro.jianduixiang.activity.setting;

import android.os.Bundle;

import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(value = R.layout.activity_qingshaonian3)
public class Setting_QSN3Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("青少年内容行为规范");
    }
}
