/*
 * Robolectric tests of Main. Main takes an options object, stores its fields in Constants and API,
 * and starts the recording screen for a result. The tests also check which result codes reach the
 * callback. Each test gives Main a new Weex instance on a real Activity, and tearDown puts the
 * shared statics back to fixed values and clears the server and token, because these values
 * outlive a single test.
 */
package com.garradex.module.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garradex.module.video.activity.RecordedActivity;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.bean.Video;
import com.garradex.module.video.theme.Theme;
import com.garradex.module.video.utils.http.API;
import com.taobao.weex.WXSDKInstance;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    Activity host;
    Main main = new Main();
    List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Built on an Activity, so any screen Main starts can be seen through the activity's
        // shadow.
        main.mWXSDKInstance = new WXSDKInstance(host);
    }

    @After
    public void tearDown() {
        Constants.maxDuration = 15;
        Constants.minDuration = 3;
        Constants.theme = new Theme(null);
        Constants.ptdata = new HashMap<>();
        API.server = API.TOKEN = null;
    }

    @Test
    public void startRecoredKeepsOptionsAndOpensRecording() {
        // Uses fastjson's lenient syntax, with unquoted keys and single quotes. ptdata arrives as
        // a JSON string nested in the options and is expected back as a parsed map.
        main.startRecored(JSON.parseObject("{maxDuration:9,minDuration:2,serverUrl:'http://s',token:'t',theme:'#00FF00',ptdata:'{\"a\":1}'}"), got::add);
        assertEquals(9, Constants.maxDuration);
        assertEquals(2, Constants.minDuration);
        assertEquals("http://s", API.server);
        assertEquals("t", API.TOKEN);
        // A six-digit colour with no alpha is expected to come back fully opaque.
        assertEquals(0xFF00FF00, Constants.theme.getThemeColor());
        assertEquals(1, Constants.ptdata.get("a"));
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RecordedActivity.class.getName(), next.intent.getComponent().getClassName());
        // The recording screen is expected to be started with request code 10002.
        assertEquals(10002, next.requestCode);

        shadowOf(host).clearNextStartedActivities();
        // When the instance has an application context and no Activity, startRecored is expected
        // to start nothing.
        main.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        main.startRecored(new JSONObject(), got::add);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void onActivityResultHandsJsonToCallbackFor10002And10003Only() {
        main.startRecored(new JSONObject(), got::add);
        ResultData rd = new ResultData();
        HashMap<String, Object> pt = new HashMap<>();
        pt.put("k", "v");
        rd.setPtdata(pt);
        Video v = new Video();
        v.setVideoPath("/x.mp4");
        v.setType(1);
        rd.setVideo(v);
        // The same data is sent three times. Only request 10002 with result 10003 may reach the
        // callback. A wrong result code or a wrong request code must leave got empty.
        Intent data = new Intent().putExtra(Main.VIDEO_PATH, rd);
        main.onActivityResult(10002, 10004, data);
        main.onActivityResult(10001, 10003, data);
        assertTrue(got.isEmpty());
        main.onActivityResult(10002, 10003, data);
        // The callback receives a JSON string of the ResultData, with ptdata and video as nested
        // objects.
        JSONObject json = JSON.parseObject((String) got.get(0));
        assertEquals("v", json.getJSONObject("ptdata").getString("k"));
        assertEquals("/x.mp4", json.getJSONObject("video").getString("videoPath"));
        assertEquals(1, json.getJSONObject("video").getIntValue("type"));
    }
}
