/*
 * A form screen for introducing someone: it collects a photo, sex, age, WeChat handle,
 * relationship, city, occupation and an introduction, then publishes them in two chained network
 * requests. The title-bar button runs checkAndSubmit, which validates the fields, shows a loading
 * dialog and calls uploadImage. A successful upload stores the returned image URL and calls
 * submitShare, which posts the form and closes the dialog. Field text is copied into instance
 * strings during validation and read later by submitShare, so the order of these calls matters.
 */
package com.belbetro.jianduixiang.activity.shequ;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.R;
import com.belbetro.jianduixiang.activity.base.BaseActivity;
import com.belbetro.jianduixiang.activity.home.Home_CityActivity;
import com.belbetro.jianduixiang.common.CommParam;
import com.belbetro.jianduixiang.db.ResourceKV;
import com.belbetro.jianduixiang.entity.UrlResponse;
import com.belbetro.jianduixiang.mylibrary.pickerview.OptionPicker;
import com.belbetro.jianduixiang.utils.AppHelper;
import com.belbetro.jianduixiang.utils.DialogHelper;
import com.belbetro.jianduixiang.utils.ImageUtils;
import com.belbetro.jianduixiang.utils.LogUtil;
import com.belbetro.jianduixiang.utils.TextUtil;
import com.belbetro.jianduixiang.utils.ToastUtils;
import com.belbetro.jianduixiang.utils.UserResourceHelper;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_gongxiang)
public class Publish_GongXiang_Activity extends BaseActivity {
   @ViewInject(R.id.tv_sex)
    private TextView sexView;
   @ViewInject(R.id.tv_age)
    private TextView ageView;
   @ViewInject(R.id.tv_weixin)
    private TextView weixinView;
   @ViewInject(R.id.tv_guanxi)
    private TextView nexusView;
   @ViewInject(R.id.tv_city)
    private TextView cityView;
   @ViewInject(R.id.tv_zhiye)
    private EditText occupationEdit;
   @ViewInject(R.id.tv_shuoming)
    private EditText introEdit;
   @ViewInject(R.id.gongxiang_image)
   ImageView photoView;

    /**
     * Snapshot of the form, filled by checkAndSubmit only after each value passes its emptiness
     * check; submitShare sends these strings, not the live view text.
     */
    String sex,age,weixin,nexus,city,occupation,content;

    /**
     * Created in checkAndSubmit and dismissed by the upload failure branch or the save callback;
     * each dismiss is wrapped in a try, so a null or already-closed dialog is ignored.
     */
    Dialog progressDialog;
    /**
     * Set only when compression produced a file; checkAndSubmit refuses to go on while it is
     * false, and cropFile is then sent as the "images" part of the upload.
     */
    boolean photoSelected = false;
    File cropFile;

    @Subscriber(tag = "TAG_ZH_SHUAXIN")
    private void onRefreshSignal(int refreshType) {
    }

    @Event(value = {R.id.gongxiang_image})
    private void onPhotoClick(View target) {
        launchImagePicker(1);
    }

    @Subscriber(tag = "tag_refresh_source")
    private void onRefreshSource(String desc) {
        // Any broadcast with this tag closes the screen, whatever text it carries.
        exitWithAnimation();
    }
    @Subscriber(tag = "tag_select")
    private void onCitySelected(String city){
        // A city chosen elsewhere overwrites the location-based default that onCreate wrote.
        cityView.setText(city);
    }
    OptionPicker<ResourceKV> sexPicker, agePicker, nexusPicker;
    /**
     * Loads the options for key, uses key as the title and starts at the first entry, with only
     * the third level set cyclic; the chosen text is written into target.
     */
    private void setupPicker(OptionPicker<ResourceKV> picker, String key, TextView target) {
        picker.setPicker(AppHelper.loadPickerOptions(key, picker), null, null, false);
        picker.setTitle(key);
        picker.setCyclic(false, false, true);
        picker.setSelection(0, 0, 0);
        // The age default depends on the sex already shown: "男" starts at index 9, "女" at index 7,
        // and any other text, including empty, keeps index 0. This runs only when the age picker
        // is first built, so changing sex later does not move the default.
        if (target == ageView) {
            switch (sexView.getText().toString()) {
                case "男":
                    picker.setSelection(9, 0, 0);
                    break;
                case "女":
                    picker.setSelection(7, 0, 0);
                    break;
            }
        }
        // Only the first-level index is used, and it looks up the data's number list, so that list
        // must line up with the loaded options.
        picker.setOnOptionSelectListener(new OptionPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String pickerItem =
                        picker.getData().getNumlist().get(options1);
                target.setText(pickerItem);
            }
        });
    }

    @Event(value = {R.id.ll_sex})
    private void onSexClick(View target) {
        // Built on the first tap and reused afterwards, so each later opening is the same picker.
        if (sexPicker == null) {
            sexPicker = new OptionPicker<>(this);
            setupPicker(sexPicker, "sex", sexView);
        }
        sexPicker.show();
    }

    @Event(value = {R.id.ll_age})
    private void onAgeClick(View target) {
        if (agePicker == null) {
            agePicker = new OptionPicker<>(this);
            setupPicker(agePicker, "age", ageView);
        }
        agePicker.show();
    }

    @Event(value = {R.id.ll_nexus})
    private void onNexusClick(View target) {
        if (nexusPicker == null) {
            nexusPicker = new OptionPicker<>(this);
            setupPicker(nexusPicker, "nexus", nexusView);
        }
        nexusPicker.show();
    }

    @Event(value = {R.id.ll_city})
    private void onCityClick(View target) {
      startActivity(new Intent(this, Home_CityActivity.class).putExtra("difang", ""));
    }

    String imageUrl;
    private void uploadImage() {
        RequestParams params = new RequestParams();
        // Putting a File throws FileNotFoundException if the compressed file no longer exists; the
        // user is then asked to pick the image again and no request is sent.
        try {
            params.put("ucode", getUcode2());
            params.put("type", "zhq");
            params.put("images", cropFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(this, "图片文件异常，请重新选择后再试");
            return;
        }

        String uploadUrl = "https://www.server.example/api.php/Fileuploads/uploadimg";
        new HttpRequest(this, uploadUrl,
                params,
                new HttpRequest.ResponseCallback() {

                    @Override
                    public void onResponse(Message msg) {
                        // A what of 0 is treated as success; every other code counts as an upload
                        // failure.
                        switch (msg.what) {
                            case 0:
                                Bundle b = msg.getData();
                                String result = (String) b.get("data");
                                UrlResponse response = (new Gson()).fromJson(result, UrlResponse.class);
                                imageUrl = response.getUrl();
                                // An empty URL ends the chain here, so no record is saved without
                                // an image.
                                if (TextUtil.isEmpty(imageUrl)) {
                                    ToastUtils.show(Publish_GongXiang_Activity.this, "请重新上传Ta的照片");
                                    return;
                                }
                                // The save request starts only from inside the upload callback,
                                // which keeps the two requests in sequence.
                                submitShare();
                                break;
                            default:
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception ex) {
                                }
                                ToastUtils.show(Publish_GongXiang_Activity.this, "上传图片失败，请稍后再试！");
                                break;
                        }
                    }
                });
    }

    private void submitShare() {
        RequestParams params = new RequestParams();
        params.put("ucode", getUcode2());
        params.put("img", imageUrl);
        params.put("sex", sex);
        params.put("age", age);
        params.put("nexus", nexus);
        params.put("city", city);
        params.put("occupation", occupation);
        params.put("content", content);
        params.put("weixin",weixin);
        new HttpRequest(this, "https://www.server.example/api.php/share/save",
                params,
                new HttpRequest.ResponseCallback() {
                    String datastring;

                    @Override
                    public void onResponse(Message msg) {
                        // Dismissed first, so the dialog closes on every outcome of the save
                        // request.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        switch (msg.what) {
                            case 0:

                                Bundle b = msg.getData();
                                 datastring = b.getString("data");
                                LogUtil.logDebug("zhenghunqiang", "datastring=" + datastring);
                                // Success needs a body that is non-null, not the literal text
                                // "null" and not empty; otherwise nothing is shown and the form
                                // stays open for another try.
                                if (datastring != null && !datastring.equals("null") && !datastring.equals("")) {
                                    try {

                                        ToastUtils.show(Publish_GongXiang_Activity.this, "已提交，审核通过后自动展示");
                                        exitWithAnimation();
                                    } catch (Exception e) {

                                    }
                                }
                                break;
                            // The dialog is already closed at this point; any code other than 0
                            // and 10006 is ignored without a message.
                            case 10006:
                                // 需要先开通服务
                                UserResourceHelper.openVipPage(Publish_GongXiang_Activity.this, "11");
                                break;



                        }
                    }
                });
    }
    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast is shown. For
     * example, with a photo chosen but sex empty, the user sees the sex prompt and age is never
     * read.
     */
    private void checkAndSubmit() {
        if (!photoSelected) {
            ToastUtils.show(this, "请上传Ta的照片");
            return;
        }
        sex = sexView.getText().toString();
        if (TextUtil.isEmpty(sex)) {
            ToastUtils.show(this, "请选择Ta的性别");
            return;
        }
        age = ageView.getText().toString();
        if (TextUtil.isEmpty(age)) {
            ToastUtils.show(this, "请选择Ta的年龄");
            return;
        }
        weixin = weixinView.getText().toString();
        if (TextUtil.isEmpty(weixin)) {
            ToastUtils.show(this, "请填写Ta的微信");
            return;
        }
        nexus = nexusView.getText().toString();
        if (TextUtil.isEmpty(nexus)) {
            ToastUtils.show(this, "请选择你们的关系");
            return;
        }
        city = cityView.getText().toString();
        if (TextUtil.isEmpty(city)) {
            ToastUtils.show(this, "请选择Ta的居住城市");
            return;
        }
        occupation = occupationEdit.getText().toString();
        if (TextUtil.isEmpty(occupation)) {
            ToastUtils.show(this, "请填写Ta的职业");
            return;
        }
        content = introEdit.getText().toString();
        if (TextUtil.isEmpty(content)) {
            ToastUtils.show(Publish_GongXiang_Activity.this, "请填写介绍说明");
            return;
        }
        // Shown before the upload starts; the upload and save callbacks close it.
        progressDialog = DialogHelper.showLoadingDialog(this,null,false);
        uploadImage();
    }

    @Override
    protected void onImagesPicked(List<Uri> uris) {//选图返回
        // Only the first picked image is used. If compression returns null, both the flag and the
        // preview keep their earlier state, so an earlier photo still counts.
        cropFile = ImageUtils.getCompressedFile(this, uris.get(0), 300);
        if (cropFile != null) {
            photoSelected = true;
            Glide.with(this).load(cropFile).into(photoView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("介绍对象");
        rightButtonText.setVisibility(View.VISIBLE);
        rightButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });

        // Pre-fills the city from the stored location; any exception is swallowed, so without a
        // location the field stays blank until the user chooses a city.
        try {
            if (CommParam.getInstance().getLocation() != null) {
                cityView.setText(""+CommParam.getInstance().getLocation().getCity());
            }
        }catch(Exception e){}
        enableSlideBack();
    }
}
