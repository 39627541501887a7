/*
 * Shows and edits the user's "super exposure": on creation it fetches the user's exposure record
 * from the server, parses it with Gson into chaoJiBaoGuang and setTopList, then posts message 1 to
 * handler, which fills in the two price tiers, the status line, the saved text and contact, and
 * the renewal label. Tapping a tier submits an order with that tier's sid. A success response
 * holding order_num opens OpenPayActivity; any other response redraws the page. The save button
 * appears after touching either edit field when a saved text or contact exists, and it resubmits
 * with an empty sid. Every server callback, the switch toggle and the refresh event end by calling
 * loadMyExposure again, so the page is rebuilt from a fresh fetch.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.common.HttpRequest;
import com.belbetro.jianduixiang.entity.ChaoJiBaoGuang;
import com.belbetro.jianduixiang.entity.SetTop;
import com.belbetro.jianduixiang.util.ToastUtil;
import com.belbetro.jianduixiang.util.DialogUtil;
import com.belbetro.jianduixiang.util.UserUtil;
import com.belbetro.jianduixiang.util.LogUtil;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_open_superbaoguang)
public class OpenSuperBGActivity extends BaseActivity {

    @ViewInject(R.id.day_of_money_one)
    private TextView dayOfMoneyOne;
    @ViewInject(R.id.open_money_one)
    private TextView openMoneyOne;

    @ViewInject(R.id.day_of_money_two)
    private TextView dayOfMoneyTwo;
    @ViewInject(R.id.open_money_two)
    private TextView openMoneyTwo;

    @ViewInject(R.id.chaoji_image)
    private ImageView chaojiImage;
    @ViewInject(R.id.chaoji_wode)
    private LinearLayout wodeLayout;
    @ViewInject(R.id.chaoji_baocun)
    private LinearLayout baocunLayout;
    @ViewInject(R.id.chaoji_zhuangtai)
    private TextView statusText;

    @ViewInject(R.id.tv_xufei)
    private TextView xufeiText;
    @ViewInject(R.id.cb_wodebaoguang)
    private CheckBox wodeCheckBox;

    private Dialog loadingDialog;

    /**
     * Latest parsed exposure record. It is null until the first successful load, which is why both
     * touch listeners check it before reading text or contact.
     */
    ChaoJiBaoGuang chaoJiBaoGuang;
    @ViewInject(R.id.chaoji_content)
    private EmojiconEditText contentEditText;
    @ViewInject(R.id.chaoji_text_num)
    private TextView textNumText;

    @ViewInject(R.id.tv_cishu)
    private TextView cishuText;


    @ViewInject(R.id.chaoji_lianxi)
    private EmojiconEditText contactEditText;
    @ViewInject(R.id.chaoji_lianxi_num)
    private TextView lianxiNumText;

    /**
     * Price tiers from the record. loadMyExposure replaces this list and posts message 1 only when
     * the record has at least two entries, so the handler's reads of index 0 and 1 depend on that
     * check.
     */
    ArrayList<SetTop> setTopList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("超级曝光");
        baocunLayout.setVisibility(View.GONE);
        // Once the image has been laid out, its height is set to 450/1125 of its width. For
        // example, a width of 1080 gives 1080*450/1125 = 432. The listener removes itself first,
        // so the new layout params do not trigger it again.
        chaojiImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chaojiImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = chaojiImage.getWidth();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 450 / 1125);
                chaojiImage.setLayoutParams(layoutParams);
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only updates the counter label. For example, 5 characters show "5/32".
                textNumText.setText(s.length() + "/32");
            }
        });

        contactEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same counter as the content field, here with 15. For example, 7 characters show
                // "7/15".
                lianxiNumText.setText(s.length() + "/15");
            }
        });

        contentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // On finger lift, the cursor is shown again, because the handler hides both
                // cursors after each redraw. Returning false leaves the touch to the EditText, so
                // focus and cursor placement still work.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    contentEditText.setCursorVisible(true);//再次点击显示光标
                    if (chaoJiBaoGuang != null) {
                        String content = chaoJiBaoGuang.getText();//内容
                        if (content != null && !content.equals("")) {
                            baocunLayout.setVisibility(View.VISIBLE);//曝光内容非空则显示保存按钮
                            // A new click listener replaces the old one on every touch. Saving
                            // sends an empty sid; with a non-empty contact field, submitExposure
                            // picks the add endpoint instead of addOrder.
                            baocunLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitExposure("");
                                    baocunLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                }
                return false;
            }
        });

        contactEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    contactEditText.setCursorVisible(true);//再次点击显示光标
                    if (chaoJiBaoGuang != null) {
                        String lianxi = chaoJiBaoGuang.getContact();//备注
                        if (lianxi != null && !lianxi.equals("")) {
                            baocunLayout.setVisibility(View.VISIBLE);//备注非空则显示保存按钮
                            baocunLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submitExposure("");
                                    baocunLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                }
                return false;
            }
        });

        // The loading dialog is created before the first load. loadMyExposure dismisses it 500 ms
        // after the response arrives.
        loadingDialog = DialogUtil.createLoadingDialog(this, null, false);//加载动画
        LogUtil.debug("handle", "1");
        loadMyExposure();

        enableSlideBack();
    }

    /**
     * 提交购买超级曝光
     */
    private void submitExposure(final String sid) {//购买曝光
        // Reads the fields as they are now, not the last loaded record. An empty contact routes
        // the request to the addOrder endpoint; a non-empty contact routes it to add.
        String text = contentEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        loadingDialog = DialogUtil.createLoadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("text", text);
        params.put("contact", contact);
        params.put("sid", sid);
        String baseUrl = "http://www.appserver.example/api.php/exposure/addOrder";
        if (contact != null && !contact.equals("")) {
            baseUrl = "http://www.appserver.example/api.php/exposure/add";
        }
        // On success, the response data is parsed as JSON. If it holds order_num, the order number
        // and money go to OpenPayActivity under "data" and "data1", with request code 1. Without
        // order_num, the page is redrawn from the record already held.
        new HttpRequest(this, baseUrl, params, false, null, null, true, false, new HttpRequest.ResponseCallback() { // 请求服务器数据
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {
                    case 0:// success
                        Bundle returnBundle = msg.getData();
                        if (returnBundle != null) {
                            String resultDataStr = returnBundle.getString("data");
                            if (resultDataStr != null && !resultDataStr.equals("")) {
                                try {
                                    JSONObject object = new JSONObject(resultDataStr);
                                    if (object.has("order_num")) {
                                        String orderNum = object.getString("order_num");

                                        Bundle payBundle = new Bundle();
                                        payBundle.putString("data", orderNum);
                                        payBundle.putString("data1", object.getString("money"));
                                        launchActivityForResultWithBundle(OpenPayActivity.class, payBundle, 1);

                                    } else {
                                        // Redraws with the record loaded before this submit. The
                                        // reload below redraws again once fresh data arrives.
                                        handler.sendEmptyMessage(1);//刷新页面显示
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 1:// fail
                        break;
                }
                LogUtil.debug("handle", "4");
                // Runs for success and failure alike, after the switch, so the page always reloads
                // after a submit.
                loadMyExposure();
            }
        });

    }

    @Event(R.id.chaoji_continuefee)
    private void onSwitchClick(View view) {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        new HttpRequest(this, "http://www.appserver.example/api.php/Exposure/ExposureSwitch", params, false, null, null, true, false, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                LogUtil.debug("handle", "3");
                loadMyExposure();
            }
        });
    }

    /**
     * Tapping the container around the field moves focus into the field. The contact handler below
     * does the same for its field.
     */
    @Event(R.id.chaoji_content_inner)
    private void onContentFocusClick(View view) {
        contentEditText.requestFocus();
    }

    @Event(R.id.chaoji_contact_inner)
    private void onContactFocusClick(View view) {
        contactEditText.requestFocus();
    }

    /**
     * Fetches and parses the record. With fewer than two tiers it shows a toast and closes the
     * page; on failure it closes the page. In every case the loading dialog is dismissed 500 ms
     * later. An exception thrown while building the request is swallowed.
     */
    private void loadMyExposure() {
        try {
            RequestParams params = new RequestParams();
            params.put("ucode", getUcode2());
            new HttpRequest(OpenSuperBGActivity.this, "http://www.appserver.example/api.php/Exposure/myExposure", params, false, null, null, true, true, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(Message msg) {
                    switch (msg.what) {
                        case 0:// success
                            Bundle bundle = msg.getData();
                            String response = bundle.getString("data");
                            // A null, empty or literal "null" response leaves the page as it was,
                            // with no redraw and no close.
                            if (response != null && !response.equals("null") && !response.equals("")) {
                                Gson gson = new Gson();
                                java.lang.reflect.Type listType = new TypeToken<ChaoJiBaoGuang>() {
                                }.getType();
                                chaoJiBaoGuang = gson.fromJson(response, listType);
                                LogUtil.debug("myExposure", "chaojibaoguang=" + chaoJiBaoGuang.toString());
                                if (chaoJiBaoGuang != null && chaoJiBaoGuang.getData() != null && chaoJiBaoGuang.getData().size() >= 2) {
                                    // The old list is cleared, then the field is pointed at the
                                    // new list from the record.
                                    setTopList.clear();
                                    setTopList = chaoJiBaoGuang.getData();
                                    handler.sendEmptyMessage(1);
                                } else {
                                    ToastUtil.show(OpenSuperBGActivity.this, "数据格式异常");
                                    finishWithAnimation();
                                }

                            }
                            break;
                        default://fail
                            finishWithAnimation();
                            break;
                    }
                    // Runs on every response path. Any exception from dismiss is caught and
                    // ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }, 500);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Handles only what == 1, the full redraw. It is posted from loadMyExposure and from a submit
     * whose response has no order_num.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Both cursors are hidden after a redraw. The touch listeners show them again.
                    contactEditText.setCursorVisible(false);
                    contentEditText.setCursorVisible(false);
                    String moneyOne = setTopList.get(0).getUnit_price();
                    // Drops everything from the last ".00" onward. For example, "30.00" becomes
                    // "30", which is then formatted into the ady_money string.
                    moneyOne = moneyOne.substring(0, moneyOne.lastIndexOf(".00"));
                    String dayStrOne = setTopList.get(0).getExplain();
                    String payStrOne = String.format(getString(R.string.ady_money), moneyOne);
                    dayOfMoneyOne.setText(dayStrOne);
                    openMoneyOne.setText(payStrOne);

                    String moneyTwo = setTopList.get(1).getUnit_price();
                    moneyTwo = moneyTwo.substring(0, moneyTwo.lastIndexOf(".00"));
                    String dayStrTwo = setTopList.get(1).getExplain();
                    String payStrTwo = String.format(getString(R.string.ady_money), moneyTwo);
                    dayOfMoneyTwo.setText(dayStrTwo);
                    openMoneyTwo.setText(payStrTwo);

                    String text = chaoJiBaoGuang.getText();//内容
                    String contact = chaoJiBaoGuang.getContact();//备注
                    String isOpen = chaoJiBaoGuang.getType();//状态
                    String exNum = chaoJiBaoGuang.getNum();//已展示次数
                    String boomNum = chaoJiBaoGuang.getBoomNum();
                    String cishu = chaoJiBaoGuang.getExposureTotal();
                    // Per-day display cap and light-up count come straight from the record's
                    // strings.
                    cishuText.setText("每天最多被展示" + cishu + "次，最多向" + boomNum + "人爆灯；");
                    // A non-empty saved text is taken to mean an exposure exists. Only then are
                    // the status, fields, renewal label and switch filled in; otherwise the block
                    // and label are hidden.
                    if (text != null && !text.equals("")) {//内容非空显示我的爆光，否则隐藏我的爆光
                        wodeLayout.setVisibility(View.VISIBLE);
                        xufeiText.setVisibility(View.VISIBLE);

                        // Status codes "1" to "4" each set a label and colour. Any other value
                        // keeps the previous text and colour.
                        switch (isOpen) {
                            case "1":
                                statusText.setText("今日已达上限,已展示" + exNum + "次");
                                statusText.setTextColor(Color.parseColor("#ff9227"));//橙色
                                break;
                            case "2":
                                statusText.setText("正在进行中,已展示" + exNum + "次");
                                statusText.setTextColor(Color.parseColor("#00b986"));//绿色
                                break;
                            case "3":
                                statusText.setText("曝光未生效,已展示" + exNum + "次");
                                statusText.setTextColor(Color.parseColor("#666666"));
                                break;
                            case "4":
                                statusText.setText("曝光已暂停,已展示" + exNum + "次");
                                statusText.setTextColor(Color.parseColor("#999999"));
                                break;
                        }
                        contentEditText.setText(text);
                        contactEditText.setText(contact);

                        // The spans cover index 4 to the end. In "曝光续费（剩余5天）", index 4 is "（", so
                        // the bracketed remaining-days part is drawn at 32 px and grey, while the
                        // first four characters keep the view's own style.
                        String content = "曝光续费（剩余" + chaoJiBaoGuang.getDay() + "天）";

                        SpannableString ss = new SpannableString(content);
                        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(32);
                        ss.setSpan(ass, 4, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#999999"));
                        ss.setSpan(fcs, 4, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        xufeiText.setText(ss);

                        // Only "1" checks the box; null or any other value unchecks it.
                        String isSwitch = chaoJiBaoGuang.getIsSwitch();
                        if (isSwitch != null && isSwitch.equals("1")) {
                            wodeCheckBox.setChecked(true);
                        } else {
                            wodeCheckBox.setChecked(false);
                        }
                    } else {
                        xufeiText.setVisibility(View.GONE);
                        wodeLayout.setVisibility(View.GONE);
                    }

                    break;
            }

        }
    };

    /**
     * Buys the first tier by its id.
     */
    @Event(R.id.chaoji_pay_first)
    private void onPayFirstClick(View v) {
        String sid = setTopList.get(0).getId();
        submitExposure(sid);
    }

    /**
     * Buys the second tier by its id.
     */
    @Event(R.id.chaoji_pay_second)
    private void onPaySecondClick(View v) {
        String sid = setTopList.get(1).getId();
        submitExposure(sid);
    }


    /**
     * EventBus subscriber for the tag_refresh_source tag. It refreshes the stored user and then
     * reloads the exposure record.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(final String event) {
        UserUtil.refresh(getApplicationContext());
        LogUtil.debug("handle", "2");
        loadMyExposure();

    }


}
