/*
 * Drives short-video recording and upload with the Aliyun SDKs. copyFilesAsync copies bundled
 * assets and builds the filter list in the background, then announces the given path on the event
 * bus, and startAliyunRecorder opens the recorder with that filter list. requestUploadAuth fetches
 * upload credentials from the server, stores them in the static fields and then calls startUpload.
 * startUpload runs a VOD upload and reports progress and outcome as EventBus posts. The static
 * fields are shared state: startUpload's started callback reads uploadAuth and uploadAddress, so
 * requestUploadAuth must fill them before startUpload is called.
 */
package com.belbetro.jianduixiang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.loopj.android.http.RequestParams;
import com.belbetro.jianduixiang.activity.mine.AliyunVideoRecorder;
import com.belbetro.jianduixiang.utils.base64.Base64Utils;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunVideoUtils {
    /**
     * Filled by requestUploadAuth from the server reply; uploadAuth and uploadAddress are later
     * handed to the upload client as each file starts uploading.
     */
    public static String uploadAuth="";
    public static String uploadAddress="";
    public static String accessKeyId="";
    public static String accessKeySecret="";
    public static String requestId="";
    public static String expiration="";
    public static String securityToken="";
    /**
     * Filter file paths for the recorder, with index 0 left null; stays null until loadFilterPaths
     * finds at least one file.
     */
    static String[] filterPaths;

    public static void copyFilesAsync(final Context context, final String path) {
        // Asset copying and directory listing run off the main thread. onPostExecute runs back on
        // the main thread after both finish, so subscribers to TAG_VIDEO_COPY see the filter list
        // already loaded. THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
        // instead of waiting behind them.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                VideoFileUtils.copyAssets(context);
                loadFilterPaths(context);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                EventBus.getDefault().post(path,"TAG_VIDEO_COPY");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//开启异步
    }

    /**
     * Returns the stored value under key jdx_ucode, or an empty string when nothing is stored.
     */
    public static String getUcode(Context context){
        return SpUtils.get(context, "jdx_ucode","").toString();
    }

    /**
     * Every upload gets the same fixed metadata: title, description, category 1, one tag, priority
     * 7 and no watermark.
     */
    public static VodInfo createVodInfo(){
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题1");
        vodInfo.setDesc("描述.1");
        vodInfo.setCateId(1);
        vodInfo.setIsProcess(true);
        vodInfo.setCoverUrl("http://www.taobao.com/1.jpg");
        List<String> tags = new ArrayList<String>();
        tags.add("标签1");
        vodInfo.setTags(tags);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);
        vodInfo.setUserData("自定义数据1");
        return vodInfo;
    }


    // 获取视频上传凭证
    public static void requestUploadAuth(final Activity activity, final String path, final boolean isEndTag){

        LogUtil.logDebug("shipingshangchaun", "get_pz_my获取视频上传信息"+"path="+path);
        RequestParams params = new RequestParams();//创建一个请求参数
        params.put("ucode", getUcode(activity));
        params.put("type", "1");

        // Only a what of 0 is handled; any other result is ignored and no upload starts.
        new HttpRequest(activity, "https://api.datingapp.example/api.php/videoup/create_upload_video", params, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(Message msg) {
                switch (msg.what) {


                    case 0:
                        String data = msg.getData().getString("data");

                        // An empty or missing payload ends here silently, so startUpload never
                        // runs.
                        if (data==null || data.equals("")){
                            return;
                        }

                            try{

                                JSONObject myjsondata = new JSONObject(data);
                                uploadAddress=myjsondata.getString("UploadAddress");
                                uploadAuth=myjsondata.getString("UploadAuth");
                                requestId=myjsondata.getString("RequestId");

                                // UploadAuth is Base64 text whose decoded bytes are themselves a
                                // JSON object holding AccessKeyId, AccessKeySecret, Expiration and
                                // SecurityToken.
                                String str=uploadAuth;
                                byte[] str_decode = Base64Utils.decode(str);

                                String s=new String(str_decode);

                                JSONObject my_str_decode = new JSONObject(s);

                                accessKeyId=my_str_decode.getString("AccessKeyId");
                                accessKeySecret=my_str_decode.getString("AccessKeySecret");
                                expiration=my_str_decode.getString("Expiration");
                                securityToken=my_str_decode.getString("SecurityToken");
                                String videoId=myjsondata.getString("VideoId");
                                LogUtil.logDebug("shipingshangchaun", "\n\nVideoId="+videoId);
                                // Reached only if every key above parsed. A missing key throws
                                // JSONException and skips the upload, but fields assigned before
                                // it keep their new values.
                                startUpload(activity,path,isEndTag);//开始上传


                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        break;
                }
            }
        });
    }

    public static void loadFilterPaths(Context context) {
        File dir = new File(StorageUtils.getCacheDirectory(context).getAbsolutePath()+File.separator+"AliyunDemo"+File.separator );//新建文件路径

        File filterDir = new File(dir, "filter");//滤镜

        String[] sources = filterDir.list();//滤镜文件
        // list() returns null when the folder is missing. In that case, or when the folder is
        // empty, filterPaths keeps its previous value.
        if (sources != null && sources.length != 0) {  //确保有文件
            // One extra slot: with three files the array is null followed by the three full paths,
            // so file i lands at index i + 1.
            filterPaths = new String[sources.length + 1];//创建字符串
            filterPaths[0] = null;
            for (int i = 0; i < sources.length; i++) {
                filterPaths[i + 1] = filterDir.getPath() + "/" + sources[i];
            }
        }
    }


    public static void startAliyunRecorder(Activity activity,int min_times,int max_times ){

        // Durations arrive in seconds and become milliseconds, e.g. min 3 and max 15 become 3000
        // and 15000. filterPaths is passed as it stands, so it is null if loadFilterPaths has not
        // yet found files.
        AliyunSnapVideoParam recorderParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(2)
                .setRatioMode(2)
                .setRecordMode(2)
                .setFilterList(filterPaths)
                .setBeautyLevel(80)
                .setBeautyStatus(true)
                .setCameraType(CameraType.FRONT)
                .setFlashType(FlashType.ON)
                .setNeedClip(true)
                .setMaxDuration(max_times*1000)
                .setMinDuration(min_times*1000)
                .setVideoQuality(VideoQuality.SD)
                .setGop(250)
                .setVideoCodec(VideoCodecs.H264_HARDWARE)
                .setFrameRate(25)
                .setCropMode(VideoDisplayMode.FILL)
                .setSortMode(0)
                .build();

        // Request code 2001 identifies the recorder's result in the calling activity's
        // onActivityResult.
        AliyunVideoRecorder.startForResult(
                activity,
                2001,
                recorderParam);
    }

    //视频上传
    static VODUploadClient uploadClient;
    /**
     * Each call replaces the shared uploadClient, and onUploadStarted reads that field rather than
     * a local when attaching credentials.
     */
    public static void startUpload(final Context context, final String path, final boolean isEndTag) {
        //创建上传对象
        uploadClient = new VODUploadClientImpl(context);
        VODUploadCallback callback = new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                // Results go to one of two tags chosen by isEndTag: 101 on success, 102 on
                // failure, and progress as a percentage.
                Integer is_s=101;
                if (isEndTag){
                    EventBus.getDefault().post(is_s,"TAG_VIDEO_UPLOADEEND");
                }else {
                    EventBus.getDefault().post(is_s,"TAG_VIDEO_UPLOADEDONGTAI");
                }

                // After success, only a file inside the app's cache directory is deleted. A file
                // elsewhere is kept, and so is any file after a failure.
                if (path.contains(context.getCacheDir().getAbsolutePath())){
                    // 删除缓存目录中的文件
                    File delete_yasuo=new File(path);
                    delete_yasuo.delete();
                }

            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                LogUtil.logDebug("shipingshangchaun", "code="+code+"    "+"message="+message);
                Integer is_s=102;
                if (isEndTag){
                    EventBus.getDefault().post(is_s,"TAG_VIDEO_UPLOADEEND");
                }else {
                    EventBus.getDefault().post(is_s,"TAG_VIDEO_UPLOADEDONGTAI");
                }
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                // Multiplying before dividing keeps the percentage: 2,500,000 of 10,000,000 bytes
                // gives 250,000,000 / 10,000,000 = 25, while dividing first would give 0. While
                // uploadedSize stays at or below totalSize, the value stays within 0 to 100, clear
                // of the 101 to 103 codes on the same tags.
                long a = uploadedSize * 100 / totalSize;
                if (isEndTag){
                    EventBus.getDefault().post((int)(a),"TAG_VIDEO_UPLOADEEND");
                }else {
                    EventBus.getDefault().post((int)(a),"TAG_VIDEO_UPLOADEDONGTAI");
                }
            }

            @Override
            public void onUploadTokenExpired() {
            }

            @Override
            public void onUploadRetry(String code, String message) {
            }

            @Override
            public void onUploadRetryResume() {
            }

            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                // Credentials from requestUploadAuth are attached here as each file starts. The
                // 103 start signal always goes to TAG_VIDEO_UPLOADEDONGTAI, whatever isEndTag is.
                uploadClient.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
                EventBus.getDefault().post(103,"TAG_VIDEO_UPLOADEDONGTAI");
            }
        };

        //初始化上传
        uploadClient.init(callback);

        //添加上传文件
        uploadClient.addFile(path, createVodInfo());
        //开始上传
        uploadClient.start();
    }


}
