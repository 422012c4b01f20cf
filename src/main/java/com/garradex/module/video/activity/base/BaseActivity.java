/*
 * Base for the module's screens. onCreate initialises the shared singletons with the application
 * context and writes the screen size into Constants. It then calls getLayout, initView and
 * initData in that order, so initData can rely on the views initView looked up. The class also
 * routes runtime permission requests through one stored PermissionListener and a single request
 * code. Every Rx subscription passed to addDisposable is disposed when the screen is destroyed.
 */
package com.garradex.module.video.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.garradex.module.video.Constants;
import com.garradex.module.video.camera.SensorControler;
import com.garradex.module.video.db.DBHelper;
import com.garradex.module.video.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends Activity {
    /**
     * Only one request is tracked at a time, and a new request replaces mPermissionListener.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private PermissionListener mPermissionListener = null;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        ToastUtil.init(context);
        SensorControler.init(context);
        DBHelper.init(context);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The size is rewritten on every create, so it follows the latest screen's metrics.
        Constants.screenWidth = metrics.widthPixels;
        Constants.screenHeight = metrics.heightPixels;
        // The content view must be set before initView, because initView looks views up in it.
        setContentView(getLayout());
        initView();
        initData();
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 申请运行时权限，已全部授予时直接回调 onGranted()
     */
    public void requestRunTimePermission(String[] permissions, PermissionListener listener) {
        // Below Android 6.0, permissions are granted at install time, so the listener is told at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted();
            return;
        }
        List<String> needRequest = new ArrayList<>();
        // Only missing permissions are asked for. For example, with CAMERA already held and
        // RECORD_AUDIO not, only RECORD_AUDIO is requested.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        if (needRequest.isEmpty()) {
            listener.onGranted();
            return;
        }
        mPermissionListener = listener;
        requestPermissions(needRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or ones arriving with no pending listener, are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE || mPermissionListener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        //被打断的申请返回空数组，按拒绝处理
        if (permissions.length > 0 && denied.isEmpty()) {
            mPermissionListener.onGranted();
        } else {
            // On any denial the listener gets three calls in this order: the granted list
            // (possibly empty), the denied list (empty for an interrupted request), then
            // onDenied().
            mPermissionListener.onGranted(granted);
            mPermissionListener.onDenied(denied);
            mPermissionListener.onDenied();
        }
    }

    /**
     * 页面销毁时一起取消
     */
    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After dispose the composite is finished, and anything added later is disposed
        // immediately.
        mCompositeDisposable.dispose();
    }
}
