/*
 * Shows a swipeable deck of opposite-sex profile cards, fetched page by page from list_resources
 * with order "hunting", and lets the user open a profile, like it or skip it. loadData sets
 * currentPage from its argument, shows a loading dialog and hands the parsed list to the shared
 * CardSlidePanel. The panel's callbacks then open profiles, like cards through addToCollection and
 * update the like icon. remainingCards counts the cards left from the last fill, and when it
 * reaches zero the next fetch uses pageStep. A failed request or an empty first page swaps the
 * card area for the no_message layout.
 */
package com.belbetro.jianduixiang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.mine.Mine_DetailsUserActivity;
import com.belbetro.jianduixiang.entity.UserDetailsBean;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;
import com.belbetro.jianduixiang.view.CardSlidePanel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_yuehui) //赏金猎婚
public class SheQu_SJLH_Activity extends BaseActivity {
    @ViewInject(R.id.shangjinguanzhu)
    private ImageView shoucang_imgview;
    @ViewInject(R.id.card_bottom_layout)
    private RelativeLayout bottomLayout;
    @ViewInject(R.id.card_left_btn)
    private LinearLayout leftButton;
    @ViewInject(R.id.card_next_btn)
    private LinearLayout nextButton;
    @ViewInject(R.id.card_right_btn)
    private LinearLayout rightButton3;
    @ViewInject(R.id.no_message)
    private LinearLayout no_message;
    @ViewInject(R.id.main_layout)
    private LinearLayout main_layout;

    private int currentPage = 1;
    /**
     * Argument for the loadData call made once the deck is used up: 2 moves on to the next page
     * and 1 restarts at page 1. After each non-empty fetch it is set to 2 for a page of 10 or more
     * cards and to 1 otherwise, so a page of 7 cards makes the next fetch go back to page 1.
     */
    int pageStep = 2;

    /**
     * Being static, one panel reference is shared by every instance of this activity, and each
     * onCreate overwrites it with its own view.
     */
    static CardSlidePanel cardSlidePanel;

    /**
     * Number of cards from the last fill not yet swiped away. loadData sets it to the list size
     * and onCardVanish counts it down.
     */
    int remainingCards = 0;
    Dialog loadingDialog;

    /**
     * Message what 0 is sent only by a failed list request; it hides the card area and shows the
     * empty layout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                no_message.setVisibility(View.VISIBLE);
                main_layout.setVisibility(View.GONE);
            }
        }
    };

    boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("赏金猎婚");

        cardSlidePanel = (CardSlidePanel) findViewById(R.id.image_slide_panel);

        // Panel callbacks. The index is a position in the list returned by getresourse, which is
        // the list loadData last passed to fillData.
        switchListener = new CardSlidePanel.CardSwitchListener() {

            @Override
            public void onItemClick(View view, int index) {
                // Clicks before any data has been filled are ignored.
                List<UserDetailsBean> dataList = cardSlidePanel.getresourse();
                if (dataList == null) {
                    return;
                }
                String errorMsg = "未获取到用户数据";
                Intent intent;
                int id = view.getId();
                if (id == R.id.iv_head) {
                    UserDetailsBean userDetailsBean = dataList.get(index);
                    if (userDetailsBean == null) {
                        ToastUtils.show(SheQu_SJLH_Activity.this, errorMsg);
                        return;
                    }

                    String rid = userDetailsBean.getRid();
                    // A profile can only be opened when it has a non-empty rid, which
                    // Mine_DetailsUserActivity receives as its extra.
                    if (rid == null || rid.equals("")) {
                        ToastUtils.show(SheQu_SJLH_Activity.this, errorMsg);
                        return;
                    }

                    intent = new Intent(SheQu_SJLH_Activity.this, Mine_DetailsUserActivity.class);
                    intent.putExtra("rid", rid);
                    startActivity(intent);
                    return;
                } else if (id == R.id.card_left_btn) {
                    // The left button discards the deck and reloads from page 1, resetting
                    // currentPage.
                    loadData(1);
                    return;
                } else if (id == R.id.card_right_btn) {
                    UserDetailsBean userDetailsBean = dataList.get(index);
                    // A collection value of "1" means the card is already liked. Null or any other
                    // value, e.g. "0", counts as not liked and sends a like request instead.
                    String collection = userDetailsBean.getCollection();
                    boolean isAddCollection = false;
                    if (collection == null || !collection.equals("1")) {
                        isAddCollection = true;
                    }

                    // An already-liked card only gets a toast, and no request is made.
                    if (!isAddCollection) {
                        String collocte = "已加入喜欢列表";
                        ToastUtils.show(SheQu_SJLH_Activity.this, collocte);
                    } else {
                        addToCollection(dataList.get(index));
                        return;
                    }
                } else if (id == R.id.card_next_btn) {
                    cardSlidePanel.swipeCard(0);
                    return;
                }
            }

            @Override
            public void onShow(int i) {
                List<UserDetailsBean> r = cardSlidePanel.getresourse();
                LogUtil.logDebug("xianshi", "r=" + r.toString());
                if (r != null && r.size() > 0) {
                    try {
                        String collocte = r.get(i).getCollection();
                        LogUtil.logDebug("xianshi", "collocte=" + collocte);
                        if (collocte.equals("1")) {
                            shoucang_imgview.setImageResource(R.mipmap.shangjin_guanzhu1);
                        } else {
                            shoucang_imgview.setImageResource(R.mipmap.shangjin_guanzhu0);
                        }
                    } catch (Exception e) {
                        shoucang_imgview.setImageResource(R.mipmap.shangjin_guanzhu0);
                    }
                }
            }

            @Override
            public void onCardVanish(int orientation, int index) {
                remainingCards--;
                if (remainingCards == 0) {
                    bottomLayout.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData(pageStep);
                        }
                    },1000);

                }
            }
        };

        cardSlidePanel.setCardSwitchListener(switchListener);

        loadData(1);

        enableSlideBack();
    }


    /**
     * Sends rid and ucode to collection_add. Only a what==0 reply marks the bean as liked locally
     * with "1", so later onShow and right-button clicks see it, and switches the icon. Any other
     * reply leaves the bean unchanged and shows no message.
     */
    private void addToCollection(final UserDetailsBean userDetailsBean) {

        if (userDetailsBean == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.add("rid", userDetailsBean.getRid());//int	资源ID
        params.add("ucode", getUcode2());//	string	用户ID

        new HttpRequest(this, "https://api.datingapp.example/api.php/Resources/collection_add",
                params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {//资源收藏添加

                if (msg.what == 0) {
                    userDetailsBean.setCollection("1");
                    String tip = "喜欢成功，期待Ta主动联系您吧";
                    ToastUtils.show(SheQu_SJLH_Activity.this, tip);
                    shoucang_imgview.setImageResource(R.mipmap.shangjin_guanzhu1);
                }
            }
        });
    }

    private CardSlidePanel.CardSwitchListener switchListener;

    /**
     * 加载主数据
     */
    private void loadData(int type) {

        final Dialog dialog = DialogHelper.showLoadingDialog(this, null, false);
        // loadingDialog holds only the latest dialog. The callback below dismisses the dialog it
        // captured, so overlapping loads each close their own.
        loadingDialog = dialog;

        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());//	string	用户ID

        if (type == 1) {
            currentPage = 1;
        } else if (type == 2) {
            currentPage++;
        }
        params.put("page", "" + currentPage);//	int	分页页码
        params.put("order", "hunting");

        // Requests the opposite sex: "男" asks for "女", and any other non-empty value asks for "男".
        // A null or empty sex sends no sex filter.
        String mysex = getUserInfo().getResources().getSex();
        if (mysex != null && !mysex.equals("")) {
            if (mysex.equals("男")) {
                params.put("sex", "女");
            } else {
                params.put("sex", "男");
            }
        }

        new HttpRequest(SheQu_SJLH_Activity.this,
                "https://api.datingapp.example/api.php/Resources/list_resources",
                params,
                new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                if (msg.what != 0) {
                    // Any non-zero result shows the empty layout through the handler. The dialog
                    // is still dismissed below.
                    handler.sendEmptyMessage(0);
                } else {
                    String datastring = msg.getData().getString("data");
                    // Null or empty data leaves the deck and layouts unchanged; only the dialog is
                    // dismissed.
                    if (datastring != null && !datastring.equals("")) {

                        Gson gson = new Gson();
                        ArrayList<UserDetailsBean> listData = gson.fromJson(datastring,
                                new TypeToken<List<UserDetailsBean>>() {
                                }.getType());
                        LogUtil.logDebug("xianshi", "listData=" + (listData == null ? 0 : listData.size()));

                        if(listData!=null&&listData.size()<10&&currentPage==1){
                            lastPage = true;
                        }else {
                            lastPage = false;
                        }

                        if (listData == null || listData.size() == 0) {
                            // An empty first page shows the empty layout. An empty later page is
                            // taken as the end of the list, and loading restarts from page 1 with
                            // its own dialog.
                            if (currentPage == 1) {
                                no_message.setVisibility(View.VISIBLE);
                                main_layout.setVisibility(View.GONE);
                            } else {
                                loadData(1);
                            }
                        } else {
                            if(listData.size()<10){
                                pageStep = 1;
                            }else {
                                pageStep = 2;
                            }
                            no_message.setVisibility(View.GONE);
                            main_layout.setVisibility(View.VISIBLE);
                            // The deck is refilled from scratch: the count matches the new list,
                            // and the panel index is reset to 0 before fillData so the first new
                            // card is shown.
                            remainingCards = listData.size();
                            cardSlidePanel.currentIndex = 0;
                            cardSlidePanel.fillData(listData);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs for every response, success or not, and any exception from dismiss is
                // swallowed.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
    }

    @Event({R.id.ll_open_service})
    private void onOpenServiceClick(View view) {
        // Opens the VIP page through UserResourceHelper with the fixed argument "8".
        UserResourceHelper.openVipPage(this, "8");
    }

}
