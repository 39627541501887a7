// Stand-in for Aliyun VOD upload SDK's VODUploadClientImpl (com.aliyun.video.android:upload, not
// served; the real one uploads to Aliyun OSS with the auth from setUploadAuthAndAddress).
// start() uploads the added files one by one on a worker thread, each as an HTTP multipart POST
// (fields "title", "desc", file part "file") to the upload address the app gave in onUploadStarted,
// if that address (plain or Base64) is an http(s) URL; otherwise to <System property
// "jdx.server">/vod/upload. A 2xx reply reports onUploadProgress(size, size) and onUploadSucceed,
// anything else onUploadFailed. Callbacks run on the worker thread, as in the real SDK.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VODUploadClientImpl implements VODUploadClient {
    private VODUploadCallback callback;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Map<UploadFileInfo, String> addresses = new HashMap<>();

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFilePath(filePath);
        info.setVodInfo(vodInfo);
        files.add(info);
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo uploadFileInfo, String uploadAuth, String uploadAddress) {
        // uploadAuth is dropped here; only the address is kept, keyed by this UploadFileInfo
        // object.
        addresses.put(uploadFileInfo, uploadAddress);
    }

    @Override
    public void start() {
        // onUploadRetry, onUploadRetryResume and onUploadTokenExpired are never called here,
        // unlike the real client.
        final List<UploadFileInfo> pending = new ArrayList<>(files);
        files.clear();
        new Thread("VODUpload") {
            @Override
            public void run() {
                for (UploadFileInfo info : pending) {
                    upload(info);
                }
            }
        }.start();
    }

    private void upload(UploadFileInfo info) {
        callback.onUploadStarted(info);
        String url = uploadUrl(addresses.get(info));
        if (url == null) {
            callback.onUploadFailed(info, "NoUploadAddress", "no usable upload address");
            return;
        }
        File file = new File(info.getFilePath());
        String boundary = "----VODUpload" + System.nanoTime();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            VodInfo vod = info.getVodInfo();
            writeField(out, boundary, "title", vod == null ? null : vod.getTitle());
            writeField(out, boundary, "desc", vod == null ? null : vod.getDesc());
            out.writeBytes("--" + boundary + "\r\n");
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
                    .getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                callback.onUploadProgress(info, file.length(), file.length());
                callback.onUploadSucceed(info);
            } else {
                callback.onUploadFailed(info, "HTTP" + code, conn.getResponseMessage());
            }
        } catch (IOException e) {
            callback.onUploadFailed(info, "IOException", String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String uploadUrl(String address) {
        if (address != null && !address.isEmpty()) {
            if (isHttpUrl(address)) {
                return address;
            }
            try {
                String decoded = new String(Base64.decode(address, Base64.DEFAULT), "UTF-8").trim();
                if (isHttpUrl(decoded)) {
                    return decoded;
                }
            } catch (IllegalArgumentException | IOException ignored) {
            }
        }
        String server = System.getProperty("jdx.server");
        if (server != null && isHttpUrl(server)) {
            return server.replaceAll("/+$", "") + "/vod/upload";
        }
        return null;
    }

    private static boolean isHttpUrl(String s) {
        return s.startsWith("http://") || s.startsWith("https://");
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value)
            throws IOException {
        if (value == null) {
            return;
        }
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
