/*
 * Sends form POST requests on a new background thread per call and reports back on the main
 * thread. The body is the params string exactly as given, so it must already be form-encoded. A
 * plain request returns the response text, while a download streams the body into a file and
 * returns the file's path. Success, a non-200 code and an IOException each post one callback.
 */
package com.garradex.module.video.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.garradex.module.video.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 表单请求，在后台线程执行，回调在主线程
 */
public class HttpURLConnectionUtils {
    private static final int TIMEOUT = 15000;

    public static void postRequest(String url, String params, OnRequestCallBack callBack) {
        // A null savePath selects the text-response branch in request.
        request(url, params, null, callBack);
    }

    /**
     * 应答内容保存到 savePath，成功时回调 savePath
     */
    public static void downloadFile(String url, String params, String savePath, OnRequestCallBack callBack) {
        request(url, params, savePath, callBack);
    }

    private static void request(String url, String params, String savePath, OnRequestCallBack callBack) {
        new Thread(() -> {
            LogUtil.d("请求:" + url);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
                int code = conn.getResponseCode();
                // Only 200 counts as success. Any other code ends in onError with the code in the
                // message, and the body is not read.
                if (code != HttpURLConnection.HTTP_OK) {
                    runOnMain(() -> callBack.onError("请求失败，状态码:" + code));
                    return;
                }
                String result;
                try (InputStream in = conn.getInputStream()) {
                    if (savePath == null) {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        copy(in, buffer);
                        // The whole body is held in memory and decoded as UTF-8.
                        result = buffer.toString("UTF-8");
                    } else {
                        // The file is created or overwritten. If an IOException occurs while
                        // writing, whatever was already written stays and onError is reported.
                        try (OutputStream file = new FileOutputStream(savePath)) {
                            copy(in, file);
                        }
                        result = savePath;
                    }
                }
                runOnMain(() -> callBack.onSuccess(result));
            } catch (IOException e) {
                LogUtil.e("请求出错:" + url + "," + e);
                runOnMain(() -> callBack.onError("网络请求失败:" + e.getMessage()));
            } finally {
                if (conn != null) {
                    // Runs on every path, including the early return for a non-200 code.
                    conn.disconnect();
                }
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Posting to a handler on the main Looper lets the callbacks update views.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnRequestCallBack {
        void onSuccess(String result);

        void onError(String message);
    }
}
