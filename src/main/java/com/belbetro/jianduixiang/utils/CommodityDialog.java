/*
 * Builds a bottom-anchored picker with one radio button per Commodity, each holding its item as
 * the tag. The next button reads the checked button's tag, closes this dialog and opens
 * DialogHelper's pay confirmation, whose chosen pay type is passed to payTypeCallback along with
 * the commodity id. showListener receives the dialog just before show().
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.entity.Commodity;

import java.util.ArrayList;

/**
 * 选择套餐弹窗：列出商品（默认选中第一个），点“下一步”后弹确认支付（DialogHelper.showPayConfirmDialog），
 * 选好支付方式后回调所选商品 id 和支付方式。
 */
public class CommodityDialog {

    private final Activity activity;

    public CommodityDialog(Activity activity) {
        this.activity = activity;
    }

    public void showCommodityDialog(Activity activity, ArrayList<Commodity> commodities,
                                    DialogHelper.OnDialogShowListener showListener, PayTypeCallback payTypeCallback) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_commodity, null, false);
        RadioGroup rg_commodity = (RadioGroup) view.findViewById(R.id.rg_commodity);
        int padding = DensityUtils.dip2px(activity, 8);
        for (int i = 0; i < commodities.size(); i++) {
            Commodity commodity = commodities.get(i);
            RadioButton radioButton = new RadioButton(activity);
            // A generated id lets RadioGroup track the checked button, and lets findViewById fetch
            // it back from that id later.
            radioButton.setId(View.generateViewId());
            // Label is the explanation, two spaces, then the price; for example, "Monthly" and 30
            // give "Monthly  ￥30".
            radioButton.setText(commodity.getExplain() + "  ￥" + commodity.getUnit_price());
            radioButton.setTag(commodity);
            radioButton.setPadding(0, padding, 0, padding);
            rg_commodity.addView(radioButton);
            // Only the first item is preselected, so with a non-empty list a selection exists from
            // the start.
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
        view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked id is resolved inside the inflated view, and that button's tag gives
                // back the Commodity placed there earlier.
                Commodity selected = (Commodity) view.findViewById(rg_commodity.getCheckedRadioButtonId()).getTag();
                dialog.dismiss();
                new DialogHelper(activity).showPayConfirmDialog(activity, selected, "", new SingleCallback<String>() {
                    @Override
                    public void onResult(String payType) {
                        // Passes the commodity id, an empty second argument, and the pay type
                        // chosen in the confirmation dialog.
                        payTypeCallback.onPayTypeSelected(selected.getId(), "", payType);
                    }
                });
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.transparentFrameWindowStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        // 放到屏幕底部
        params.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited position and size: full width, x at 0, and y at the display height so
        // the window sits at the bottom edge.
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        // The listener runs before show(), so it receives the dialog before it appears.
        showListener.onShow(dialog);
        dialog.show();
    }
}
