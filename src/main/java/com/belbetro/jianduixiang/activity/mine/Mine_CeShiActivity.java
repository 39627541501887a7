/*
 * Runs a personality quiz across three panels: an intro panel (cl_first), a question panel
 * (cl_scende) and a result panel (cl_thrid). onCreate fetches the question list in the background,
 * and the start button only opens the question panel once that list has arrived. Ticking an answer
 * button posts the choice for the current question; after the reply, the code either moves to the
 * next question or, after the last one, requests the result page. Result JSON is passed through
 * the Handler, which fills the result panel. When the intent carries "uid", every panel is hidden
 * and that user's result is loaded at once, and isSelf decides the heading wording.
 */
package com.belbetro.jianduixiang.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.base.PermissionsActivity;
import com.belbetro.jianduixiang.adapter.putong.MbtiResultAdapter;
import com.belbetro.jianduixiang.entity.CeShi;
import com.belbetro.jianduixiang.entity.CeShi_JG;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.UserApi;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.mine_ceshi)
public class Mine_CeShiActivity extends BaseActivity {

    @ViewInject(R.id.tv_title2)
    private TextView tvTitle2;
    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.tv_miaosu2)
    private TextView tvMiaosu2;
    @ViewInject(R.id.tv_miaosu3)
    private TextView tvMiaosu3;
    @ViewInject(R.id.tv_miaosu4)
    private TextView tvMiaosu4;
    @ViewInject(R.id.iv_diyi_chongxin)
    private View iv_diyi_chongxin;

    /**
     * Stays null until the loadAllData response arrives. The panel buttons check it for null and
     * emptiness first, but showQuestion and answerQuestion index into it without checking.
     */
    ArrayList<CeShi> questions;
    @ViewInject(R.id.iv_diyi)
    private ImageView iv_diyi;
    @ViewInject(R.id.cl_item)
    private ConstraintLayout cl_item;
    @ViewInject(R.id.cl_first)
    private ConstraintLayout cl_first;
    @ViewInject(R.id.cl_scende)
    private ConstraintLayout cl_scende;
    @ViewInject(R.id.cl_thrid)
    private ConstraintLayout cl_thrid;
    @ViewInject(R.id.ll_shang)
    private View ll_shang;
    @ViewInject(R.id.iv_qita_content)
    private ImageView iv_qita_content;
    @ViewInject(R.id.tv_timu_num)
    private TextView tv_timu_num;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.dasdasdas)
    private TextView dasdasdas;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_daan1)
    private RadioButton tv_daan1;
    @ViewInject(R.id.tv_daan2)
    private RadioButton tv_daan2;
    @ViewInject(R.id.tv_shangyiti)
    private TextView tv_shangyiti;
    @ViewInject(R.id.tv_miaosu)
    private TextView tv_miaosu;
    @ViewInject(R.id.tv_title1)
    private TextView tv_title1;
    /**
     * Set only in onCreate when a "uid" extra exists. loadResultPage combines it with the uid to
     * choose between the "Ta" and "你" heading.
     */
    boolean isSelf = false;
    @Event(value = {2131296818})
    private void onBackClicked(View view){
        exitWithAnimation();
    }
    @Event(value = {2131296819})
    private void onPrevClicked(View view){
        // On the first question there is nothing earlier, so the button returns to the intro panel
        // instead of moving the index below zero.
        if (currentQuestion == 0) {
            if (questions!=null && questions.size()>0) {
                cl_first.setVisibility(View.VISIBLE);
                cl_scende.setVisibility(View.GONE);
                cl_thrid.setVisibility(View.GONE);
                currentQuestion = 0;
                // The retry view is only made visible on the user's own result page, so leaving
                // the quiz hides it again.
                iv_diyi_chongxin.setVisibility(View.GONE);
            }
        } else {
            currentQuestion--;
            showQuestion(2);
        }
    }
    @Event(value = {2131296820})
    private void onCloseClicked(View view){
        exitWithAnimation();
    }
    @Event(value = {2131296852})
    private void onFirstPageClicked(View view){
        if (questions!=null && questions.size()>0) {
            cl_first.setVisibility(View.VISIBLE);
            cl_scende.setVisibility(View.GONE);
            cl_thrid.setVisibility(View.GONE);
            // Resetting the index here makes the next start begin at the first question.
            currentQuestion = 0;
            iv_diyi_chongxin.setVisibility(View.GONE);
        }
    }

    @Event(value = {2131296853})
    private void onStartTestClicked(View view){
        if (questions!=null && questions.size()>0) {
            cl_first.setVisibility(View.GONE);
            cl_scende.setVisibility(View.VISIBLE);
            // showQuestion never reads its argument, so this renders whatever currentQuestion
            // holds, which is 0 on a fresh screen or after onFirstPageClicked.
            showQuestion(0);
        }
    }

    @Event(value = {2131297763})
    private void onRetryClicked(View view){
        // The result page leaves currentQuestion on the last question, so one decrement shows the
        // one before it. On the first question, or before any was shown, there is none before.
        if (currentQuestion > 0) {
            currentQuestion--;
            showQuestion(2);
        }
    }
    /**
     * Zero-based index into questions. The answer flow steps it back after the last answer, so it
     * stays within 0..size-1.
     */
    int currentQuestion = 0;
    /**
     * Resets the look of both answer buttons before rendering, so the white "selected" style from
     * the previous answer does not carry over. The output depends only on currentQuestion.
     */
    private void showQuestion(int index) {
        tv_daan1.setBackgroundResource(R.drawable.shape_chesi_bg1);
        tv_daan1.setTextColor(getResources().getColor(R.color.text333));
        tv_daan2.setBackgroundResource(R.drawable.shape_chesi_bg1);
        tv_daan2.setTextColor(getResources().getColor(R.color.text333));
        // The grey span covers the last three characters. For question 3 of 12 the text is
        // "问题3/12" and "/12" turns grey; with 8 questions, "问题3/8" greys "3/8".
        SpannableString spannableString3 = new SpannableString("问题" + (currentQuestion + 1) + "/" + questions.size());
        spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), spannableString3.length() - 3, spannableString3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_timu_num.setText(spannableString3);
        CeShi ceShi = questions.get(currentQuestion);
        LogUtil.logDebug("type","ceShi="+ceShi.toString());
        tv_title.setText(ceShi.getTitle() + "");
        tv_daan1.setText(ceShi.getA());
        tv_daan2.setText(ceShi.getB());
        progressBar.setMax(questions.size());
        // Progress is 1-based, so the first of 12 questions already shows 1/12 filled.
        progressBar.setProgress(currentQuestion + 1);
        if (currentQuestion == 0) {
            tv_shangyiti.setVisibility(View.GONE);
        } else {
            tv_shangyiti.setVisibility(View.VISIBLE);
        }
        // Unchecking fires the listeners with false, and they ignore that value, so clearing the
        // buttons never submits an answer.
        tv_daan1.setChecked(false);
        tv_daan2.setChecked(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setLightStatusBar(true);
        // Result-viewing mode: all panels stay hidden until the handler reveals cl_thrid.
        // loadAllData below still runs.
        if (getIntent().hasExtra("uid")) {
            cl_first.setVisibility(View.GONE);
            cl_scende.setVisibility(View.GONE);
            cl_thrid.setVisibility(View.GONE);
            String uid = getIntent().getStringExtra("uid");
            isSelf = getUserInfo().getUid().equals(uid);
            loadResultPage(uid);
        }
        shezhiheader2(cl_item);
        // Content width is the screen minus 32dp, and the height keeps a 358:70 ratio. On a 1080px
        // screen at 3x density: 1080-96=984 wide, and 984*70/358 truncates to 192 tall.
        int margin = screenWidth - dpToPx(32);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(margin, margin * 70 / 358);
        ll_shang.setLayoutParams(params);
        iv_qita_content.setLayoutParams(params);
        // The header image keeps a 1170:1560 aspect, so 1080px wide gives 1080*1560/1170=1440
        // tall. These new params carry only the top constraint set below.
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(screenWidth, screenWidth * 1560 / 1170);
        params1.topToBottom = R.id.iv_back1;
        params1.topMargin = dpToPx(8);
        iv_diyi.setLayoutParams(params1);
        // Reacts only when the button becomes checked: it restyles that button and submits "a" for
        // the current question.
        tv_daan1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_daan1.setBackgroundResource(R.drawable.shape_chesi_bg2);
                    tv_daan1.setTextColor(getResources().getColor(R.color.white));
                    answerQuestion("a");
                }
            }
        });
        tv_daan2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_daan2.setBackgroundResource(R.drawable.shape_chesi_bg2);
                    tv_daan2.setTextColor(getResources().getColor(R.color.white));
                    answerQuestion("b");
                }
            }
        });
        loadAllData();
    }
    // 获取问题列表
    private void loadAllData() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "https://app.example/api.php/mbti/mbtiList", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message message) {
                        if (message.what == 0) {
                            String string = message.getData().getString("data");
                            if (!PermissionsActivity.isEmptyString(string)) {
                                questions = new Gson().fromJson(string, new TypeToken<List<CeShi>>() {
                                }.getType());

                            }
                        }
                    }
                });
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the activity. Only
     * loadResultPage sends to it, always with a CeShi_JG in obj, and what is not checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CeShi_JG result = (CeShi_JG) msg.obj;
            cl_scende.setVisibility(View.GONE);
            cl_thrid.setVisibility(View.VISIBLE);
            tv_title1.setText(result.getLetter()+"·"+result.getTitle());
            tv_miaosu.setText(result.getDesc());
            tvMiaosu2.setText(result.getText());
            MbtiResultAdapter mbtiResultAdapter = new MbtiResultAdapter(Mine_CeShiActivity.this,result);
            gridview.setAdapter(mbtiResultAdapter);
            SpannableString spannableString = new SpannableString("理想伴侣:" + result.getIdeal());
            // "理想伴侣:" is five characters long, so spans starting at index 5 colour and bold only
            // the ideal value.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4d75")), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 5, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMiaosu3.setText(spannableString);
            tvMiaosu4.setText("互补吸引:" + result.getHubu());
        }
    };

    /**
     * An empty uid requests the current user's own result after finishing the quiz. The heading
     * text is set in the callback before the result is handed to the handler.
     */
    private void loadResultPage(String uid) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("uid", uid);
        new HttpRequest(this, "https://app.example/api.php/mbti/page", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(Message message) {
                        if (message.what == 0) {
                            String string = message.getData().getString("data");
                            if (!PermissionsActivity.isEmptyString(string)) {
                                CeShi_JG result = new Gson().fromJson(string, new TypeToken<CeShi_JG>() {
                                }.getType());
                                Message message1 = new Message();
                                message1.obj = result;
                                message1.what = 0;
                                // An empty uid, or one equal to the user's own, counts as the
                                // user's own result, so the "你" wording and the retry view are
                                // shown.
                                if (!PermissionsActivity.isEmptyString(uid) && !isSelf) {
                                    dasdasdas.setText("Ta的MBTI恋爱人格是");
                                } else {
                                    iv_diyi_chongxin.setVisibility(View.VISIBLE);
                                    dasdasdas.setText("你的MBTI恋爱人格是");
                                }
                                handler.sendMessage(message1);
                                UserApi.refreshUserInfoWithTag(Mine_CeShiActivity.this, "测试");
                            }
                        }
                    }
                });
    }

    private void answerQuestion(final String s) {
        // Both buttons stay disabled until the reply is handled, so a second tap cannot submit
        // twice or advance currentQuestion twice.
        tv_daan1.setEnabled(false);
        tv_daan2.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("mid", questions.get(currentQuestion).getMid());
        params.put("selected", s);
        new HttpRequest(Mine_CeShiActivity.this, "https://app.example/api.php/mbti/selected", params,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(final Message message) {
                        // The 50ms post runs on the handler's thread. The buttons are re-enabled
                        // even when what is not 0, which leaves the user on the same question to
                        // answer again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (message.what == 0) {
                                    currentQuestion++;
                                    if (currentQuestion < questions.size()) {
                                        showQuestion(1);
                                    } else {
                                        // Stepping back keeps the index on the last question for
                                        // the result page and for onRetryClicked. With 12
                                        // questions, the index reaches 12, fails the size check,
                                        // and returns to 11.
                                        currentQuestion--;
                                        loadResultPage("");
                                    }
                                }
                                tv_daan1.setEnabled(true);
                                tv_daan2.setEnabled(true);
                            }
                        }, 50);
                    }
                });
    }
}
