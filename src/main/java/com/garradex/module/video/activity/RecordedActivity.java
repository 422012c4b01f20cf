/*
 * Records video in one or more segments through a camera view, draws each segment on a progress
 * bar, and then hands the finished file to VideoClipActivity. The play control is the recording
 * switch: showMenu toggles it, and starting it queues recordRunnable on a single background
 * thread. That runnable writes one segment file, advancing timeCount and segmentTime every 50 ms
 * until the control is paused or maxTime is passed. recordComplete then checks minTime, joins
 * several segments with FFmpeg or waits about a second for a single one, and applies the chosen
 * speed when it is not normal. timeCount, segmentTime, videoPath and mClickFlag are shared between
 * the main thread and that recording thread.
 */
package com.garradex.module.video.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.garradex.module.video.Constants;
import com.garradex.module.video.Main;
import com.garradex.module.video.R;
import com.garradex.module.video.activity.base.BaseActivity;
import com.garradex.module.video.activity.base.PermissionListener;
import com.garradex.module.video.bean.ResultData;
import com.garradex.module.video.camera.SensorControler;
import com.garradex.module.video.gpufilter.SlideGpuFilterGroup;
import com.garradex.module.video.gpufilter.helper.MagicFilterType;
import com.garradex.module.video.utils.FileUtils;
import com.garradex.module.video.utils.LogUtil;
import com.garradex.module.video.utils.ToastUtil;
import com.garradex.module.video.utils.VideoTrimmerUtil;
import com.garradex.module.video.widget.CameraView;
import com.garradex.module.video.widget.FocusImageView;
import com.garradex.module.video.widget.MultipleProgressView;
import com.garradex.module.video.widget.PlayView;
import com.garradex.module.video.widget.RecordFinish;
import com.garradex.module.video.widget.dialog.CommonDialog;
import com.garradex.module.video.widget.dialog.LoadingDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click, touch, auto-focus and filter-change listener. The camera view
 * only exists after the runtime permissions are granted, so mCameraView stays null until then.
 */
public class RecordedActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SensorControler.CameraFocusListener, SlideGpuFilterGroup.OnFilterChangeListener {
    /**
     * Request code for the system video picker. onActivityResult matches it to handle the chosen
     * file.
     */
    public static final int CHOOSE_VIDEO_REQUEST = 1000;
    /**
     * 录制最长时长(毫秒)
     */
    private long mInputMaxTime = (Constants.maxDuration + 1) * 1000L;
    /**
     * 录制最长时长(毫秒)
     */
    int maxTime = (int) mInputMaxTime;
    /**
     * 录制最短时长(毫秒)
     */
    private int minTime = (int) (Constants.minDuration * 1000L);
    /**
     * 目标宽度
     */
    private int WIDTH = 720;
    /**
     * 目标高度
     */
    private int HEIGHT = 1280;
    /**
     * Speed multipliers indexed by mSpeedIndex, where index 2 (1f) means normal speed.
     * setRecordTime scales the time limits by the selected entry, and modifyVideoSpeed passes the
     * same entry to FFmpeg.
     */
    private float[] mSpeedArray = {0.3f, 0.5f, 1f, 1.5f, 2f};
    /**
     * 默认速度索引
     */
    int mSpeedIndex = 2;
    /**
     * 记时器的计时间隔，默认50毫秒
     */
    long timeStep = 50;
    /**
     * 录制时间计算器，单位毫秒，初始为0
     */
    long timeCount = 0;
    /**
     * Milliseconds recorded in the current segment only. It is reset at the start of each
     * recordRunnable run and sizes the progress segment that showMenu adds.
     */
    long segmentTime = 0;
    /**
     * Sets the animation repeat count, so the countdown shows 3, 2, 1 before recording starts.
     */
    private final int countDownTime = 3;//倒计时秒数
    /**
     * Stays null until initCamera runs after permission is granted, so the lifecycle methods check
     * for null before using it.
     */
    CameraView mCameraView;
    /**
     * Set in onPause and cleared in onResume. The periodic focus in focusInterval is skipped while
     * it is true.
     */
    private boolean isPause = false;//是否处于暂停状态
    /**
     * A single-thread executor, so queued recording tasks run one after another and never overlap.
     * It is created in initCamera.
     */
    ExecutorService executorService;//执行线程
    /**
     * 0 before anything is chosen, 1 after recordComplete accepts a recording, and 2 after a file
     * is picked. It is written onto the returned video in onActivityResult.
     */
    private int type = 0;//录制/选择
    /**
     * Created on the first back-delete click and reused on later clicks.
     */
    private CommonDialog mBackDialog = null;//回删提示
    private ImageView iv_back, iv_close;
    private TextView tv_choose_video, tv_count_down;
    private CheckBox cb_flash, cb_rotate, cb_beautify, cb_count_down, cb_speed_switch;
    private TextView tv_tip;
    private LinearLayout ll_switch, ll_camera, ll_finish, ll_choose_video;
    private RecordFinish rf_finish;
    private FocusImageView mFocus;
    private RelativeLayout rl_content;
    private RadioGroup rg_speed;
    /**
     * Remembers the last accepted speed button, so the radio group can be put back when a change
     * is refused.
     */
    private int mLastSpeedId = R.id.rb_normal;//上一个速度id
    private SensorControler mSensorControler;
    private View v_top;
    MultipleProgressView record_progress;
    /**
     * Its isPlay state is the recording flag. The recording loop reads it on the executor thread,
     * and showMenu toggles it on the main thread.
     */
    PlayView pv_controll;
    LoadingDialog mLoadingDialog = null;

    @Override
    protected void initView() {
        mFocus = findViewById(R.id.focusImageView);
        cb_flash = findViewById(R.id.cb_flash);
        cb_rotate = findViewById(R.id.cb_rotate);
        cb_beautify = findViewById(R.id.cb_beautify);
        cb_count_down = findViewById(R.id.cb_count_down);
        cb_speed_switch = findViewById(R.id.cb_speed_switch);
        iv_close = findViewById(R.id.iv_close);
        tv_tip = findViewById(R.id.tv_tip);
        ll_switch = findViewById(R.id.ll_switch);
        iv_back = findViewById(R.id.iv_back);
        rf_finish = findViewById(R.id.rf_finish);
        rl_content = findViewById(R.id.rl_content);
        tv_choose_video = findViewById(R.id.tv_choose_video);
        ll_camera = findViewById(R.id.ll_camera);
        record_progress = findViewById(R.id.record_progress);
        pv_controll = findViewById(R.id.pv_controll);
        ll_finish = findViewById(R.id.ll_finish);
        ll_choose_video = findViewById(R.id.ll_choose_video);
        tv_count_down = findViewById(R.id.tv_count_down);
        rg_speed = findViewById(R.id.rg_speed);
        v_top = findViewById(R.id.v_top);

        // The flash toggle is shown only when the configured starting camera is the back camera.
        // Constants.camera must be non-null here, because equals is called on it.
        cb_flash.setVisibility(Constants.camera.equals("back") ? View.VISIBLE : View.GONE);
        tv_tip.setText(Constants.setTip);

        cb_flash.setOnCheckedChangeListener(cbListener);
        cb_rotate.setOnCheckedChangeListener(cbListener);
        cb_beautify.setOnCheckedChangeListener(cbListener);
        cb_count_down.setOnCheckedChangeListener(cbListener);
        cb_speed_switch.setOnCheckedChangeListener(cbListener);

        iv_close.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rf_finish.setOnClickListener(this);
        ll_choose_video.setOnClickListener(this);
        pv_controll.setOnClickListener(this);

        // Once any time has been recorded, the speed is locked. The limits depend on the speed,
        // and a single speed is applied to the finished file afterwards.
        rg_speed.setOnCheckedChangeListener((group, checkedId) -> {
            if (timeCount > 0) {
                ToastUtil.showShort(R.string.camera_speed_record_tip);
                group.check(mLastSpeedId);
                return;
            }
            mLastSpeedId = checkedId;
            // Maps each radio button to an index into mSpeedArray, from very slow (0) to very fast
            // (4).
            if (checkedId == R.id.rb_very_slow) {
                mSpeedIndex = 0;
            }
            if (checkedId == R.id.rb_slow) {
                mSpeedIndex = 1;
            }
            if (checkedId == R.id.rb_normal) {
                mSpeedIndex = 2;
            }
            if (checkedId == R.id.rb_fast) {
                mSpeedIndex = 3;
            }
            if (checkedId == R.id.rb_very_fast) {
                mSpeedIndex = 4;
            }
            // Recomputes maxTime and minTime for the newly chosen speed before recording starts.
            setRecordTime();
        });
        mLoadingDialog = new LoadingDialog.Builder(this).setMessage(getString(R.string.video_compound)).create();
        LogUtil.d("导航栏:" + ImmersionBar.getNavigationBarHeight(this));
        LogUtil.d("状态栏:" + ImmersionBar.getStatusBarHeight(this));
        LogUtil.d("刘海:" + ImmersionBar.getNotchHeight(this));
        LogUtil.d("ActionBar:" + ImmersionBar.getActionBarHeight(this));
        // Sizes the top spacer to the status bar height, so the controls sit below the status bar.
        v_top.getLayoutParams().height = ImmersionBar.getStatusBarHeight(this);
    }

    /**
     * 根据速度修改时长
     */
    private void setRecordTime() {
        // Limits are scaled by the speed factor. For example, with mInputMaxTime 16000
        // (maxDuration 15) and slow speed (0.5), maxTime becomes 8000 ms of actual recording.
        maxTime = (int) (mInputMaxTime * mSpeedArray[mSpeedIndex]);
        // For example, minDuration 3 at very fast speed (2f) makes minTime 6000 ms.
        minTime = (int) (Constants.minDuration * 1000L * mSpeedArray[mSpeedIndex]);
    }

    @Override
    protected void initData() {
        // The camera is built only from onGranted(). A denial shows a toast and closes the
        // activity, so no later code runs without the camera.
        requestRunTimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
            @Override
            public void onGranted() {
                LogUtil.d("onGranted");
                initCamera();
            }

            @Override
            public void onGranted(List<String> grantedPermission) {
                LogUtil.d("onGranted");
                for (String s : grantedPermission) {
                    LogUtil.d(s);
                }
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                LogUtil.d("onDenied");
                for (String s : deniedPermission) {
                    LogUtil.d(s);
                }
            }

            @Override
            public void onDenied() {
                LogUtil.d("onDenied");
                ToastUtil.showLong(R.string.video_permission_tip);
                finish();
            }
        });
        // Runs FileUtils.deleteRecordFile on a separate thread, at the same time as the permission
        // request.
        new Thread(() -> FileUtils.deleteRecordFile()).start();
    }

    /**
     * Replaces whatever is in ll_camera with a new CameraView. It also creates the executor, so
     * recording can only start after this has run.
     */
    private void initCamera() {
        mCameraView = new CameraView(this);
        mCameraView.setOnTouchListener(this);
        mCameraView.setOnFilterChangeListener(this);
        ll_camera.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ll_camera.addView(mCameraView, params);
        executorService = Executors.newSingleThreadExecutor();

        // The shared sensor controller calls onFocus through the listener set here.
        mSensorControler = SensorControler.getInstance();
        mSensorControler.setCameraFocusListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_recorde;
    }

    /**
     * One listener serves all five checkboxes and acts on the id of the view that changed.
     */
    private CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.cb_flash) {
                if (isChecked) {
                    mCameraView.openFlash();
                } else {
                    mCameraView.closeFlash();
                }
            }
            if (buttonView.getId() == R.id.cb_rotate) {
                // switchCamera returns the facing id of the camera now in use. The flash toggle
                // follows that value.
                int id = mCameraView.switchCamera();
                // Flash is offered only for the back camera. It is unchecked on the way back so the
                // checkbox matches the camera state.
                if (id == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cb_flash.setVisibility(View.VISIBLE);
                    cb_flash.setChecked(false);
                } else {
                    cb_flash.setVisibility(View.GONE);
                }
            }
            if (buttonView.getId() == R.id.cb_beautify) {
                if (isChecked) {
                    // Checked sets beauty level 5, and unchecked sets level 0.
                    mCameraView.changeBeautyLevel(5);
                } else {
                    mCameraView.changeBeautyLevel(0);
                }
            }
            if (buttonView.getId() == R.id.cb_count_down) {
                // A change in either direction starts the countdown, which calls showMenu when it
                // ends and so toggles recording.
                initCountDownAnimation();
            }
            if (buttonView.getId() == R.id.cb_speed_switch) {
                // After recording has begun, the text, speed group and speed index are left
                // unchanged. Only the checkbox's checked state changes.
                if (timeCount > 0) {
                    ToastUtil.showShort(R.string.camera_speed_record_tip);
                    return;
                }
                if (isChecked) {
                    cb_speed_switch.setText(R.string.camera_speed_on);
                    rg_speed.setVisibility(View.VISIBLE);
                } else {
                    cb_speed_switch.setText(R.string.camera_speed_off);
                    rg_speed.setVisibility(View.GONE);
                    // Turning speed off returns to normal speed (index 2) and recomputes the
                    // limits to match.
                    mSpeedIndex = 2;
                    setRecordTime();
                }
            }
        }
    };

    private void initCountDownAnimation() {
        tv_count_down.setVisibility(View.VISIBLE);
        // Each cycle scales the text from 30% to full size about its own centre over 800 ms. It
        // repeats countDownTime - 1 times, so it plays countDownTime times in all.
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);//设置动画持续时间
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(countDownTime - 1);
        animation.setInterpolator(new DecelerateInterpolator());
        tv_count_down.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            // Counter for the text. count-- + 1 is evaluated as a number before the string is
            // appended, so with count starting at 2 the text shows "3" at start, then "2" and "1"
            // on the repeats.
            int count = countDownTime - 1;

            @Override
            public void onAnimationStart(Animation animation) {
                tv_count_down.setText(count-- + 1 + "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_count_down.setVisibility(View.GONE);
                tv_count_down.clearAnimation();
                // When the countdown ends, showMenu starts recording if the control is not already
                // playing.
                showMenu();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                tv_count_down.setText(count-- + 1 + "");
            }
        });
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Taps on the back camera focus at the touched point.
        int id = mCameraView.getCameraId();
        // For the front camera, no focus is requested and the touch is left unconsumed.
        if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return false;
        }
        // Focus is requested only when the finger lifts. Returning true still consumes the whole
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getRawX();
            float y = event.getRawY();
            // Rotates and scales screen coordinates into the camera's landscape space: x' =
            // width*y/height and y' = (width - x)*height/width. On a 1080x1920 screen, a tap at
            // (270, 960) becomes (540, 1440).
            float touchX = Constants.screenWidth * y / Constants.screenHeight;
            float touchY = (Constants.screenWidth - x) * Constants.screenHeight / Constants.screenWidth;
            Point point = new Point((int) touchX, (int) touchY);
            mCameraView.onFocus(point, callback);
            // The focus indicator is drawn at the raw screen point, not at the converted one.
            mFocus.startFocus(new Point((int) x, (int) y));
        }
        return true;
    }

    /**
     * 自动对焦
     */
    @Override
    public void onFocus() {
        // Called by the sensor controller, and by focusInterval, to focus the back camera at the
        // screen centre.
        int id = mCameraView.getCameraId();
        if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return;
        }
        // No conversion is needed here, because the mapping in onTouch leaves the centre
        // unchanged. (w/2, h/2) maps to (w*(h/2)/h, (w/2)*h/w), which is (w/2, h/2).
        Point point = new Point(Constants.screenWidth / 2, Constants.screenHeight / 2);
        mCameraView.onFocus(point, callback);
    }

    /**
     * 定时任务
     */
    public void focusInterval(long delay, long interval) {
        // Emits ticks every interval seconds after delay. Ticks arrive on the main thread, and
        // extra ticks are dropped if the main thread falls behind. The subscription is registered
        // through addDisposable.
        addDisposable(Flowable.interval(delay, interval, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tick -> {
                    LogUtil.d("next:" + tick);
                    if (!isPause) {
                        onFocus();
                    }
                }).subscribe());

    }

    /**
     * Shared by touch focus and auto-focus. It switches the focus indicator to its success or
     * failure image.
     */
    Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                mFocus.onFocusSuccess();
            } else {
                //聚焦失败显示的图片
                mFocus.onFocusFailed();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the period before permission is granted, when no camera exists
        // yet.
        if (mCameraView != null) {
            mCameraView.onResume();
            mCameraView.resume(true);
        }
        isPause = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSensorControler != null) {
            mSensorControler.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSensorControler != null) {
            mSensorControler.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A segment still recording ends here, because pausing the camera stops its recorder.
        if (pv_controll.isPlay()) {
            // showMenu pauses the control, which ends the loop in recordRunnable and adds the
            // progress segment.
            showMenu();
        }
        // An exception from pausing the camera is only logged, so isPause is still set.
        try {
            if (mCameraView != null) {
                mCameraView.pause(true);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        isPause = true;
    }

    @Override
    public void onFilterChange(final MagicFilterType type) {
        // The toast is posted with runOnUiThread, so it appears on the main thread whatever thread
        // reports the change.
        runOnUiThread(() -> {
            if (type == MagicFilterType.NONE) {
                Toast.makeText(RecordedActivity.this, "当前没有设置滤镜--" + type, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RecordedActivity.this, "当前滤镜切换为--" + type, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 所有点击事件统一处理
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {//关闭
            this.finish();
        } else if (v.getId() == R.id.rf_finish) {//完成
            // Finishing during recording sets mClickFlag and pauses. The recording thread then
            // stops the recorder and calls recordComplete only after the last segment has been
            // stopped.
            if (pv_controll.isPlay()) {
                mClickFlag = true;
                showMenu();
            } else {
                recordComplete();
            }
        } else if (v.getId() == R.id.ll_choose_video) {
            // Opens the video picker. The result arrives in onActivityResult under
            // CHOOSE_VIDEO_REQUEST.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            i.setType("video/*");
            startActivityForResult(i, CHOOSE_VIDEO_REQUEST);
        } else if (v.getId() == R.id.iv_back) {
            if (mBackDialog == null) {
                mBackDialog = new CommonDialog(this);
                mBackDialog.setMessage(getString(R.string.dialog_video_back_title)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // Drops the newest segment path, so it is left out of any later merge.
                        videoPath.remove(videoPath.size() - 1);
                        LogUtil.d(timeCount + "");
                        // deleteProgressSegment's result is scaled by maxTime, so it is read as
                        // the removed segment's share of the bar, the same share that showMenu
                        // added as segmentTime / maxTime. For example, 0.25 with maxTime 16000
                        // takes 4000 ms back off timeCount.
                        timeCount -= record_progress.deleteProgressSegment() * maxTime;
                        LogUtil.d(timeCount + "");
                        // Refreshes the finish and choose-video rows, since the segment count has
                        // changed.
                        showUploadOrControl();
                        mBackDialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        mBackDialog.dismiss();
                    }
                }).show();
            }
            mBackDialog.show();
        } else if (v.getId() == R.id.pv_controll) {
            // Tapping the control toggles between recording and paused.
            showMenu();
        }
    }

    /**
     * 控制完成和选择视频的显示
     */
    private void showUploadOrControl() {
        // The finish row shows while recording or once any segment exists, and the back-delete
        // button is hidden while recording. With neither, the picker entry is shown instead.
        if (pv_controll.isPlay() || videoPath.size() > 0) {
            ll_finish.setVisibility(View.VISIBLE);
            ll_choose_video.setVisibility(View.GONE);
            iv_back.setVisibility(pv_controll.isPlay() ? View.GONE : View.VISIBLE);
        } else {
            ll_finish.setVisibility(View.GONE);
            ll_choose_video.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示暂停、等菜单
     */
    private void showMenu() {
        LogUtil.d(timeCount + "," + maxTime);
        // Posted to the UI thread because recordComplete can call this from the executor thread.
        runOnUiThread(() -> {
            if (pv_controll.isPlay()) {
                // Pausing the control is what ends the while loop in recordRunnable.
                pv_controll.pause();
                ll_switch.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.VISIBLE);
                if (cb_speed_switch.isChecked()) {
                    rg_speed.setVisibility(View.VISIBLE);
                }
                LogUtil.d("显示菜单");
                LogUtil.d("暂停");
                // Equal only when recordRunnable clamped timeCount at the limit. With maxTime
                // 16000 and 50 ms steps, the loop exits at 16050, is clamped to 16000, and the bar
                // gets its finish mark.
                if (timeCount == maxTime) {
                    record_progress.addFinish();
                } else {//多段录制添加进度段
                    // Adds the segment as a share of the bar. For example, segmentTime 4000 with
                    // maxTime 16000 adds 0.25.
                    record_progress.addProgressSegment(segmentTime * 1f / maxTime);
                }
            } else {
                // play() runs before the task is queued, so the loop condition sees isPlay true
                // when it starts.
                pv_controll.play();
                ll_switch.setVisibility(View.INVISIBLE);
                iv_close.setVisibility(View.INVISIBLE);
                rg_speed.setVisibility(View.INVISIBLE);
                LogUtil.d("隐藏菜单");
                executorService.execute(recordRunnable);
                ll_finish.setVisibility(View.VISIBLE);
                ll_choose_video.setVisibility(View.GONE);
            }
            showUploadOrControl();
        });
    }

    /**
     * Set on the main thread by the finish button, then read and cleared on the recording thread
     * once the segment has stopped.
     */
    boolean mClickFlag = false;
    /**
     * 录制任务
     */
    Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run starts a new segment. Its new file path is added to videoPath before
            // recording, so the paths stay in recording order.
            segmentTime = 0;
            String path = FileUtils.newRecordFile().getAbsolutePath();
            videoPath.add(path);
            try {
                mCameraView.setSavePath(path);
                mCameraView.startRecord();
                // Runs on the executor thread in 50 ms steps. It stops when the play view is
                // paused (showMenu) or once timeCount passes maxTime. timeCount carries over
                // between segments, while segmentTime counts only this one.
                while (timeCount <= maxTime && pv_controll.isPlay()) {
                    // The bar shows the current segment's share. Its redraw is posted to the UI
                    // thread because this code runs on the executor thread.
                    record_progress.setProgress(segmentTime * 1f / maxTime);
                    runOnUiThread(() -> record_progress.invalidate());
                    // Time is counted by loop steps of timeStep, not by the clock. Each pass adds
                    // 50 ms to both counters after sleeping.
                    Thread.sleep(timeStep);
                    timeCount += timeStep;
                    segmentTime += timeStep;
                }
                LogUtil.d(timeCount + "," + segmentTime + "," + maxTime);
                mCameraView.stopRecord();
                // Reaching the limit clamps timeCount to exactly maxTime and completes the
                // recording without any click.
                if (timeCount >= maxTime) {
                    timeCount = maxTime;
                    recordComplete();
                } else {
                    // A plain pause without the finish button keeps the segment and waits for more
                    // recording.
                    if (mClickFlag) {
                        mClickFlag = false;
                        recordComplete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 已录制的视频段路径
     */
    List<String> videoPath = new ArrayList<>();

    /**
     * 合并视频
     */
    private void concatVideo() {
        // Each merge writes to a new random name under FileUtils.videoCache. The command covers
        // every path in videoPath, in recording order.
        String outputFile = FileUtils.videoCache + File.separator + UUID.randomUUID() + ".mp4";
        String[] command = VideoTrimmerUtil.concat(videoPath, outputFile);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxFFmpegSubscriber() {
            @Override
            protected void onStart() {
                super.onStart();
                runOnUiThread(() -> {
                    mLoadingDialog.show();
                });
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish():" + outputFile);
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                });
                // Normal speed goes straight to the clip screen. Any other speed runs a second
                // FFmpeg pass first.
                if (mSpeedIndex == 2) {
                    VideoClipActivity.call(RecordedActivity.this, outputFile);
                } else {
                    modifyVideoSpeed(outputFile);
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                LogUtil.d("onProgress:" + progress + "," + progressTime);
            }

            @Override
            public void onCancel() {
                LogUtil.d("onCancel");
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                });
            }

            @Override
            public void onError(String message) {
                LogUtil.d("onError:" + message);
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                });
            }
        });
    }

    /**
     * 完成录制，进入剪辑
     */
    final void recordComplete() {
        // Called from the main thread or from the recording thread, so all UI work here is posted.
        // For example, minTime 3000 with timeCount 2000 shows the too-short toast and returns.
        if (timeCount < minTime) {//时长检测
            runOnUiThread(() -> {
                Toast.makeText(this, "录像时间太短", Toast.LENGTH_SHORT).show();
            });
            return;
        }
        type = 1;
        int size = videoPath.size();
        // Several segments must be joined into one file before clipping or any speed change.
        if (size > 1) {//多段录制的话，需要合并
            concatVideo();
        } else {//单段录制，延迟后处理
            runOnUiThread(() -> {
                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            });
            // intervalRange(0, 2, 0, 1 s) emits 0 at once and 1 after a second, then completes.
            // The single segment is therefore handed on about one second later.
            addDisposable(Flowable.intervalRange(0, 2, 0, 1, TimeUnit.SECONDS)//约1秒后完成
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(tick -> {
                        LogUtil.d("next:" + tick);
                    }).doOnComplete(() -> {
                        LogUtil.d("doOnComplete");
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        if (mSpeedIndex == 2) {
                            VideoClipActivity.call(RecordedActivity.this, videoPath.get(0));
                        } else {
                            modifyVideoSpeed(videoPath.get(0));
                        }
                    }).subscribe());
        }
        // When the limit was reached, the control is still playing. showMenu then pauses the UI
        // and marks the bar finished.
        if (pv_controll.isPlay()) {
            showMenu();
        }
    }

    /**
     * 调整视频速度
     */
    final void modifyVideoSpeed(String filePath) {
        // Writes a new random file under FileUtils.videoCache at the factor
        // mSpeedArray[mSpeedIndex], then opens the clip screen with it.
        String outputFile = FileUtils.videoCache + File.separator + UUID.randomUUID() + ".mp4";
        String[] cmdline = VideoTrimmerUtil.modifyVideoSpeed(filePath, outputFile, mSpeedArray[mSpeedIndex]);
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdline).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxFFmpegSubscriber() {
            @Override
            protected void onStart() {
                super.onStart();
                runOnUiThread(() -> mLoadingDialog.show());
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish():" + outputFile);
                VideoClipActivity.call(RecordedActivity.this, outputFile);
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                });
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                LogUtil.d("onProgress:" + progress + "," + progressTime);
            }

            @Override
            public void onCancel() {
                LogUtil.d("onCancel");
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                });
            }

            @Override
            public void onError(String message) {
                LogUtil.d("onError:" + message);
                runOnUiThread(() -> {
                    mLoadingDialog.dismiss();
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_VIDEO_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri selectedVideo = data.getData();
            String[] fileData = {MediaStore.Video.VideoColumns.DATA};
            // Resolves the picked content Uri to a file path through the DATA column.
            Cursor cursor = getContentResolver().query(selectedVideo, fileData, null, null, null);
            try {
                cursor.moveToFirst();
                // Marks the result as coming from a picked file. It is written onto the returned
                // video in the REQUEST_CODE/RESULT_CODE branch.
                type = 2;
                String filePath = cursor.getString(cursor.getColumnIndex(fileData[0]));
                // 采集到当前视频的播放路径
                VideoClipActivity.call(this, filePath);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The returned ResultData gets this screen's type. It is then passed back to this
        // activity's caller, and the activity closes.
        if (requestCode == Main.REQUEST_CODE && resultCode == Main.RESULT_CODE) {
            LogUtil.d("原生页面返回");
            ResultData resultData = data.getParcelableExtra(Main.VIDEO_PATH);
            resultData.getVideo().setType(type);
            data.putExtra(Main.VIDEO_PATH, resultData);
            setResult(Main.RESULT_CODE, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraView != null) {
            // Releases the camera view. shutdown lets a running recording task finish but accepts
            // no new ones.
            mCameraView.onDestroy();
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
