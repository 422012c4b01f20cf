/*
 * Drives one call of Main.startRecored under Robolectric with a plain Activity as the host page,
 * then plays out the host's side by hand. It registers two shadow cameras, reads
 * examples/options.json, and takes the activity Main started for result. It then builds that
 * screen from the same intent, grants any permissions the screen requested and prints its visible
 * view tree. Only if the screen has already finished with a result does it pass that result back
 * to Main.onActivityResult, using the original request code; everything is reported on stdout and
 * nothing is asserted.
 */
package com.garradex.module.video.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garradex.module.video.Main;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Plays the uni-app/Weex host's part: a host page calls Main.startRecored with the options in
 * examples/options.json, the host opens the screen Main asked for, and Main hears its result.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void startRecored() throws Exception {
        // The phone this runs on: a back and a front camera.
        for (int facing = 0; facing < 2; facing++) {
            // The loop index is both the camera id and the facing value: 0 and 1 are
            // Camera.CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // setup() runs create, start and resume, so the host is a resumed activity that can start
        // others for result.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Main main = new Main();
        // Main gets an instance whose context is the host activity before startRecored runs.
        main.mWXSDKInstance = new WXSDKInstance(host);
        String options = new String(Files.readAllBytes(Paths.get("examples/options.json")), StandardCharsets.UTF_8);
        main.startRecored(JSON.parseObject(options), data -> System.out.println("JS callback: " + data));

        // This is null when Main started nothing for result, and the next line then throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        System.out.println("Main asked the host to open " + started.intent.getComponent().getClassName());
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // Building the screen from Main's own intent lets its extras reach the screen's onCreate.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        // This is null when the screen never called requestPermissions.
        String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? new String[0]
                : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        if (asked.length > 0) {
            System.out.println("The screen asks for " + Arrays.toString(asked) + ": granted");
            // Permissions are granted on the application first, so later checkSelfPermission calls
            // see them. Robolectric records a request but never answers it, so the answer is
            // delivered by hand with the recorded request code.
            shadowOf(screen.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, granted);
        }
        System.out.println("The screen shows:");
        print(screen.getWindow().getDecorView(), "  ");

        // Only a screen that has called finish() after setResult gets this far. A screen such as
        // VideoClipActivity finishes only once its edit screen replies, so it stays open here.
        if (screen.isFinishing() && shadowOf(screen).getResultIntent() != null) {
            main.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } else {
            System.out.println("No result yet: the screen waits for the user to record.");
        }
    }

    /**
     * Walks the tree depth-first and skips invisible views together with their subtrees. It prints
     * only views that have an app id or are TextViews. Children are indented one step further only
     * below a view that printed an id.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The top byte 0x7f marks ids from the app's own resources, so framework ids and generated
        // ids get no name lookup.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (!id.isEmpty() || view instanceof TextView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
