/*
 * Exposes a video recording entry point to Weex JavaScript and hands the recording result back to
 * it. startRecored copies the caller's options into static fields of Constants and API, which
 * serve as shared settings, then opens RecordedActivity for a result. The callback waits in a
 * field until onActivityResult sees the matching codes, when the parcelled ResultData is
 * serialized to JSON and passed to it.
 */
package com.garradex.module.video;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garradex.module.video.activity.RecordedActivity;
import com.garradex.module.video.bean.Chartlet;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.theme.Theme;
import com.garradex.module.video.utils.LogUtil;
import com.garradex.module.video.utils.http.API;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class Main extends WXModule {

    /**
     * Identifies this module's launch in onActivityResult; RESULT_CODE is the result code that
     * must come back for the callback to run.
     */
    public final static int REQUEST_CODE = 10002;
    public final static int RESULT_CODE = 10003;
    public static final String VIDEO_PATH = "video_path";

    /**
     * Replaced on every startRecored call, so only the latest caller's callback can receive a
     * result.
     */
    private JSCallback mJSCallback = null;

    @JSMethod(uiThread = false)
    public void startRecored(JSONObject m, JSCallback callback) {

        LogUtil.d("Main");
        mJSCallback = callback;

        int maxDuration = m.getIntValue("maxDuration");
        int minDuration = m.getIntValue("minDuration");
        String serverUrl = m.getString("serverUrl");
        String token = m.getString("token");
        String resolution = m.getString("resolution");
        String setTip = m.getString("setTip");
        String camera = m.getString("camera");
        int bitRate = m.getIntValue("bitRate");
        String ptdata = m.getString("ptdata");
        // ptdata arrives as a JSON string and is parsed into a map; an empty value keeps the
        // previous map.
        if(!TextUtils.isEmpty(ptdata)) {
            Constants.ptdata = JSON.parseObject(ptdata,HashMap.class);
        }
        String chartletPath = m.getString("chartletPath");
        Chartlet chartlet = m.getObject("chartletLoc",Chartlet.class);
        String theme = m.getString("theme");

        API.server = serverUrl;
        API.TOKEN = token;
        // getIntValue yields 0 for an absent key, so zero, negative, empty or null options leave
        // earlier static values in place across calls.
        if(maxDuration > 0) {
            Constants.maxDuration = maxDuration;
        }
        if(minDuration > 0) {
            Constants.minDuration = minDuration;
        }
        if (!TextUtils.isEmpty(resolution)) {
            Constants.resolution = resolution;
        }
        if (!TextUtils.isEmpty(setTip)) {
            Constants.setTip = setTip;
        }
        if (!TextUtils.isEmpty(camera)) {
            Constants.camera = camera;
        }
        if (bitRate > 0) {
            Constants.bitRate = bitRate;
        }
        if (!TextUtils.isEmpty(chartletPath)) {
            Constants.chartletPath = chartletPath;
        }
        if (null != chartlet) {
            Constants.chartletLoc = chartlet;
        }

        // Without an Activity context nothing is launched, though the settings above are still
        // stored.
        if (null != mWXSDKInstance && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), RecordedActivity.class);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
        }
        Constants.theme = new Theme(theme);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code goes to the base class and leaves the callback
        // uninvoked.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            LogUtil.d("原生页面返回");
            if(mJSCallback != null) {
                ResultData rd = data.getParcelableExtra(VIDEO_PATH);
                mJSCallback.invoke(JSON.toJSONString(rd));
            }
        }else {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
}
