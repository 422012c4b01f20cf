/*
 * Records video as a series of segments with a camera preview, or lets the user pick a stored
 * video instead, and passes the result on to VideoClipActivity. initData asks for permissions and
 * only then builds the CameraView. The record button goes through record(), which switches between
 * startRecord and stopRecord; each segment writes its own file to videoPath while a timer moves
 * the progress bar. Finishing joins several segments with FFmpeg or passes the single file on
 * directly. The clip screen's result comes back through onActivityResult, is tagged with the
 * source type and is returned to this activity's caller.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click, touch, auto-focus and filter-change listener, so all of these
 * callbacks share the fields below.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener
        ,View.OnTouchListener, SensorControler.CameraFocusListener, SlideGpuFilterGroup.OnFilterChangeListener{

    /**
     * Request code for the gallery picker started in onClick; onActivityResult matches on it.
     */
    public static final int CHOOSE_VIDEO_REQUEST = 1000;


    private CameraView mCameraView;//相机视图
    private TextView tv_tip;
    private FocusImageView mFocus;
    private CheckBox cb_flash;
    private CheckBox cb_rotate;
    private CheckBox cb_beautify;
    private ImageView iv_close;
    private ImageView iv_back;
    private RelativeLayout rl_content;
    private TextView tv_choose_video;
    private LinearLayout ll_camera;
    private LinearLayout ll_switch;
    private MultipleProgressView record_progress;
    private PlayView pv_controll;
    private LinearLayout ll_finish;
    private LinearLayout ll_choose_video;
    private View v_top;

    ExecutorService executorService;

    /**
     * Constants.maxDuration is in seconds and this is the same limit in ms; a maxDuration of 15
     * gives 15000.
     */
    private final static int maxTime = (int) (Constants.maxDuration * 1000L);
    private RecordFinish rf_finish;
    /**
     * Period of the recording timer in ms, and so the step by which segment lengths grow.
     */
    private long timeStep = 50;
    /**
     * Total ms of all stopped segments. segmentTime holds the segment in progress.
     */
    private long timeCount = 0;
    /**
     * Reset to 0 at each start and overwritten on every tick, so it only describes the newest
     * segment.
     */
    private long segmentTime = 0;
    /**
     * Holds only the timer of the current segment; stopRecord and onDestroy dispose it.
     */
    private Disposable disposable;
    private boolean isPause = false;

    /**
     * Set by recordComplete or by the picker result, then stamped onto the ResultData that comes
     * back from the clip screen.
     */
    private int type = 0;//1，录像；2，选取
    /**
     * Built on the first back click and reused afterwards.
     */
    private CommonDialog mBackDialog = null;

    /**
     * Stays null until permission is granted and initCamera runs, which is why onStart and onStop
     * check for null.
     */
    private SensorControler mSensorControler;
    /**
     * Shared by concatVideo and the single-segment path of recordComplete.
     */
    LoadingDialog mLoadingDialog = null;

    @Override
    protected void initView() {
        mFocus=findViewById(R.id.focusImageView);//聚焦小图标
        cb_flash=findViewById(R.id.cb_flash);//闪光
        cb_rotate=findViewById(R.id.cb_rotate);//旋转摄像头
        cb_beautify=findViewById(R.id.cb_beautify);//美颜

        iv_close=findViewById(R.id.iv_close);//关闭
        tv_tip=findViewById(R.id.tv_tip);//提示
        ll_switch=findViewById(R.id.ll_switch);//旋转摄像头
        iv_back=findViewById(R.id.iv_back);//后退

        rf_finish=findViewById(R.id.rf_finish);//完成录制
        rl_content=findViewById(R.id.rl_content);//底部全部内容
        tv_choose_video=findViewById(R.id.tv_choose_video);//本地上传
        ll_camera=findViewById(R.id.ll_camera);

        record_progress=findViewById(R.id.record_progress);//录制进度条
        pv_controll=findViewById(R.id.pv_controll);//开始、暂停
        ll_finish=findViewById(R.id.ll_finish);//完成
        ll_choose_video=findViewById(R.id.ll_choose_video);
        v_top=findViewById(R.id.v_top);

        // The flash toggle starts visible only when the configured camera is "back"; the rotate
        // handler keeps it in step after a switch.
        cb_flash.setVisibility(Constants.camera.equals("back")?View.VISIBLE:View.GONE);
        tv_tip.setText(Constants.setTip);

        // All three checkboxes share one listener, which tells them apart by view id.
        cb_flash.setOnCheckedChangeListener(cbListener);//闪光
        cb_rotate.setOnCheckedChangeListener(cbListener);//旋转摄像头
        cb_beautify.setOnCheckedChangeListener(cbListener);//美颜

        // Each clickable view goes to the single onClick, which dispatches on the view id.
        iv_close.setOnClickListener(this::onClick);
        iv_back.setOnClickListener(this::onClick);
        rf_finish.setOnClickListener(this::onClick);
        tv_choose_video.setOnClickListener(this::onClick);
        pv_controll.setOnClickListener(this::onClick);

        mLoadingDialog = new LoadingDialog.Builder(this).setMessage(getString(R.string.video_compound)).create();
        // The top spacer gets the action bar height reported by ImmersionBar; the cast requires
        // v_top to sit inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v_top.getLayoutParams();
        LogUtil.d("导航栏高度:"+ImmersionBar.getActionBarHeight(this));
        layoutParams.height=ImmersionBar.getActionBarHeight(this);
    }

    @Override
    protected void initData() {
        // The camera is only built in onGranted; when permission is refused, onDenied shows a tip
        // and closes the activity.
        requestRunTimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
            @Override
            public void onGranted() {
                LogUtil.d("onGranted");
                initCamera();
            }

            @Override
            public void onGranted(List<String> grantedPermission) {
                LogUtil.d("onGranted");
                for (String per:grantedPermission){
                    LogUtil.d(per);
                }
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                LogUtil.d("onDenied");
                for (String per:deniedPermission){
                    LogUtil.d(per);
                }
            }

            @Override
            public void onDenied() {
                LogUtil.d("onDenied");
                ToastUtil.showLong(R.string.video_permission_tip);
                RecordActivity.this.finish();
            }
        });

        // Deletes leftover segment files on a separate thread, whatever the permission result.
        new Thread(()-> FileUtils.deleteRecordFile()).start();//删除录制的过程文件
    }

    /**
     * mCameraView stays null until this runs after permission is granted, so onResume, onPause and
     * onDestroy check it first.
     */
    private void initCamera() {
        //初始化相机视图
        mCameraView= new CameraView(this);
        mCameraView.setOnTouchListener(this::onTouch);
        mCameraView.setOnFilterChangeListener(this::onFilterChange);
        // Clearing the container first means a repeated call replaces the preview instead of
        // stacking a second one.
        ll_camera.removeAllViews();
        ll_camera.addView(mCameraView);

        executorService = Executors.newSingleThreadExecutor();
        mSensorControler = SensorControler.getInstance();
        mSensorControler.setCameraFocusListener(this);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_recorde;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false for the front camera leaves the touch unconsumed, so no focus ring or
        // focus request follows.
        if (mCameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头不聚焦
            return false;
        }
        int action = event.getAction();
        float x = event.getRawX();
        float y = event.getRawY();
        if (action == MotionEvent.ACTION_UP) {
            // Swaps the axes and rescales by the screen ratio. With width 1080 and height 1920, a
            // tap at x 270, y 960 gives calX 960*1080/1920 = 540 and calY (1080-270)*1920/1080 =
            // 1440.
            float calX = y * Constants.screenWidth / Constants.screenHeight;
            float calY = (Constants.screenWidth - x) * Constants.screenHeight / Constants.screenWidth;
            Point touchRect = new Point((int) calX, (int) calY);
            mCameraView.onFocus(touchRect, callback);
            // The focus ring is drawn at the raw screen position, not at the converted point sent
            // to the camera.
            mFocus.startFocus(new Point((int) x, (int) y));
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the later
        // ACTION_UP.
        return true;
    }

    @Override
    public void onFocus() {
        if (mCameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头不聚焦
            return;
        }

        Point p = new Point(Constants.screenWidth / 2, Constants.screenHeight / 2);
        mCameraView.onFocus(p, callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraView!=null){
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
        if (mSensorControler!=null){
            mSensorControler.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A segment still recording ends here, because pausing the camera stops its recorder.
        if (pv_controll.isPlay()) {
            record();
        }
        // An exception from pausing the camera is logged, so onPause still gets to set isPause.
        try {
            if (mCameraView!=null){
                mCameraView.pause(true);
            }
        }catch (Exception exception){
            LogUtil.e(exception.getMessage());
        }
        isPause = true;
    }



    /**
     * 闪光灯、切换摄像头、美颜CheckBox监听
     */
    private CompoundButton.OnCheckedChangeListener cbListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId()==R.id.cb_flash){
                if (isChecked){
                    mCameraView.openFlash();
                }else{
                    mCameraView.closeFlash();
                }
            }
            if (buttonView.getId()==R.id.cb_rotate){
                // switchCamera returns the facing now in use. Going to the back camera shows the
                // flash toggle and unchecks it; when it was checked, that change fires this
                // listener again and calls closeFlash.
                int camera = mCameraView.switchCamera();
                if (camera == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cb_flash.setVisibility(View.VISIBLE);
                    cb_flash.setChecked(false);
                } else {
                    cb_flash.setVisibility(View.GONE);
                }
            }
            if (buttonView.getId()==R.id.cb_beautify){
                if (isChecked){
                    // Beauty is either level 5 or off (0); there are no levels in between.
                    mCameraView.changeBeautyLevel(5);

                }else{
                    mCameraView.changeBeautyLevel(0);
                }
            }
        }
    };

    @Override
    public void onFilterChange(final MagicFilterType type) {
        // The toast is posted to the UI thread, so it works from whatever thread the CameraView
        // reports the change on.
        RecordActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == MagicFilterType.NONE){
                    Toast.makeText(RecordActivity.this,"当前没有设置滤镜--"+type,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(RecordActivity.this,"当前滤镜切换为--"+type,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_close){
            finish();
        }else if (v.getId()==R.id.rf_finish){
            recordComplete();
        }else if (v.getId() == R.id.tv_choose_video) {
            // Opens the system picker on external video media; the chosen item comes back in
            // onActivityResult under CHOOSE_VIDEO_REQUEST.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, CHOOSE_VIDEO_REQUEST);
        }else if (v.getId()==R.id.iv_back){
            if (mBackDialog == null) {
                mBackDialog = new CommonDialog(this);
                mBackDialog.setMessage(getString(R.string.dialog_video_back_title))
                        .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {

                            @Override
                            public void onPositiveClick() {
                                // Drops the newest segment path from the list; the file itself is
                                // left on disk.
                                videoPath.remove(videoPath.size() - 1);
                                LogUtil.d(timeCount + "");
                                // The removed segment's length comes back from the progress view
                                // as a fraction of maxTime. Multiplying by maxTime turns it back
                                // into ms, rounded so that timeCount stays a multiple of timeStep.
                                timeCount = Math.round(timeCount - record_progress.deleteProgressSegment() * maxTime);
                                LogUtil.d(timeCount + "");

                                // Refreshes the bottom controls, so "choose video" comes back once
                                // the last segment is gone.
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
        }else if (v.getId() == R.id.pv_controll) {
            record();
        }
    }

    private void startRecord(){
        pv_controll.play();

        // surplusTime is the part of maxTime not used by stopped segments. The timer emits 0, 1,
        // 2, … every timeStep ms, and take(lastTick + 1) stops after value lastTick. For example,
        // with maxTime 10000, timeCount 3000 and timeStep 50, surplusTime is 7000, lastTick is 140,
        // and the last tick gives segmentTime 7000.
        long surplusTime = maxTime - timeCount;
        int lastTick = (int) (surplusTime / timeStep);
        segmentTime = 0;
        // Ticks are produced on an io thread and handled on the main thread, so the subscriber can
        // update views directly.
        disposable = Flowable.interval(timeStep, TimeUnit.MILLISECONDS)
                .take(lastTick + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> {
                    // Runs when the timer is subscribed, before the first tick. It hides switch
                    // and close, creates a fresh file for this segment, appends it to videoPath,
                    // points the recorder at it and starts recording.
                    ll_switch.setVisibility(View.INVISIBLE);
                    iv_close.setVisibility(View.INVISIBLE);

                    ll_finish.setVisibility(View.VISIBLE);
                    ll_choose_video.setVisibility(View.GONE);
                    String path = FileUtils.newRecordFile().getAbsolutePath();
                    videoPath.add(path);
                    mCameraView.setSavePath(path);
                    mCameraView.startRecord();
                })
                .subscribe(aLong -> {
                    // segmentTime is the length of the current segment in ms. It is added to
                    // timeCount only in stopRecord, so timeCount counts stopped segments only.
                    segmentTime = timeStep * aLong;
                    // Progress is the segment's length as a fraction of maxTime; the view adds it
                    // after the stored segments.
                    record_progress.setProgress(aLong * timeStep * 1F / maxTime);
                    runOnUiThread(() -> record_progress.invalidate());
                }, throwable -> {
                    LogUtil.e(throwable.getMessage());
                }, () -> {
                    LogUtil.d("onComplete");
                    // onComplete only runs when take ends the timer, because stopRecord disposes
                    // it first otherwise. When the last tick reached surplusTime, the segment is
                    // capped there and stopped, which brings timeCount up to maxTime.
                    if (segmentTime >= surplusTime) {
                        segmentTime = surplusTime;
                        LogUtil.d("已经到达最大录制时间");
                        stopRecord();
                    }
                });
    }


    private void stopRecord(){
        // Pausing pv_controll first flips isPlay to false, which record() and showUploadOrControl
        // use as the recording state.
        pv_controll.pause();
        ll_switch.setVisibility(View.VISIBLE);
        iv_close.setVisibility(View.VISIBLE);

        // The segment is stored as a fraction of maxTime, which matches the scale of setProgress.
        // For example, 2500 ms of a 10000 ms maximum is 0.25.
        record_progress.addProgressSegment(segmentTime * 1F / maxTime);
        timeCount += segmentTime;
        mCameraView.stopRecord();

        // Disposing last stops further ticks from overwriting segmentTime after it has been added
        // to timeCount; called from onComplete, the timer is already finished.
        disposable.dispose();
    }

    private void showUploadOrControl(){
        LogUtil.d("showUploadOrControl");
        // With no recording and no segments the local-upload option shows; otherwise the finish
        // controls show and the back button is hidden while recording.
        if (!pv_controll.isPlay()&& videoPath.size()<=0){
            LogUtil.d("2");
            ll_finish.setVisibility(View.GONE);
            ll_choose_video.setVisibility(View.VISIBLE);
        }else {
            ll_finish.setVisibility(View.VISIBLE);
            ll_choose_video.setVisibility(View.GONE);
            LogUtil.d("1");

            iv_back.setVisibility(pv_controll.isPlay()?View.GONE:View.VISIBLE);

        }
    }

    private void record() {
        // pv_controll's play state is the only record of whether a segment is running, so every
        // click switches between start and stop.
        if (pv_controll.isPlay()){
            stopRecord();
        }else{
            startRecord();
        }

        // Runs after either branch, so the controls match the play state that was just set.
        showUploadOrControl();
    }
    private void concatVideo(){
        // A random UUID name in videoCache keeps each joined output apart from earlier ones.
        String outputFile= FileUtils.videoCache+ File.separator+ UUID.randomUUID()+".mp4";
        // The FFmpeg command joins every path in videoPath in list order, which is recording
        // order.
        String[] command= VideoTrimmerUtil.concat(videoPath,outputFile);

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        runOnUiThread(()->mLoadingDialog.show());
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.d("onFinish():"+outputFile);
                        // Only a finished join opens the clip screen; cancel and error just
                        // dismiss the dialog and leave the user here.
                        VideoClipActivity.call(RecordActivity.this, outputFile);
                        runOnUiThread(()->mLoadingDialog.dismiss());
                    }

                    @Override
                    public void onProgress(int percent, long currentTimeUs) {
                        LogUtil.d("onProgress:"+percent+","+currentTimeUs);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.d("onCancel");
                        runOnUiThread(()->mLoadingDialog.dismiss());
                    }

                    @Override
                    public void onError(String message) {
                        LogUtil.d("onError:"+message);
                        runOnUiThread(()->mLoadingDialog.dismiss());
                    }
                });
    }

    private void recordComplete() {
        // minDuration is in seconds and timeCount in ms. Only stopped segments count, because a
        // segment still running is stopped only after this check.
        if (timeCount < Constants.minDuration * 1000L) {
            runOnUiThread(()-> Toast.makeText(RecordActivity.this, "录像时间太短", Toast.LENGTH_SHORT).show());
            return;
        }
        type = 1;
        // A segment still recording is stopped first, so that its file is complete before it is
        // joined or handed on.
        if (pv_controll.isPlay()) {
            record();
        }

        // More than one segment needs joining. A single segment file is passed on directly after a
        // short loading display.
        if (videoPath.size()>1){
            concatVideo();
        }else{
            runOnUiThread(()->{
                if (mLoadingDialog!=null){
                    mLoadingDialog.show();
                }
            });
            //短暂显示加载框后进入剪辑页面
            addDisposable(Flowable.intervalRange(0, 2, 0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(aLong -> LogUtil.d("next:"+aLong))
                    .doOnComplete(()->{
                        LogUtil.d("doOnComplete");
                        if (mLoadingDialog!=null){
                            mLoadingDialog.dismiss();
                        }
                        rf_finish.setVisibility(View.GONE);
                        ll_switch.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.VISIBLE);

                        // The single segment, index 0, goes to the clip screen unchanged.
                        VideoClipActivity.call(RecordActivity.this, videoPath.get(0));
                    })
                    .subscribe());

        }
    }

    /**
     * Segment file paths in recording order. startRecord appends, the back dialog removes the last
     * one, and concatVideo or recordComplete read them all.
     */
    private List<String> videoPath = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_VIDEO_REQUEST && resultCode == RESULT_OK && null != data) {
            Uri selectedVideo = data.getData();
            // Asks the media store for the DATA column to get the chosen video's file path.
            String[] filePathColumn = {MediaStore.Video.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedVideo,
                    filePathColumn, null, null, null);
            try {
                cursor.moveToFirst();
                // type is set before the clip screen opens, so the later result is stamped as
                // chosen.
                type = 2;
                VideoClipActivity.call(this, cursor.getString(cursor.getColumnIndex(filePathColumn[0])));

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(e.getMessage());
            }finally {
                // The cursor is closed in finally whether or not reading the path threw.
                if (cursor!=null){
                    cursor.close();
                }
            }
        }

        // The incoming ResultData gets the source type stamped on it, 1 for recorded and 2 for
        // chosen. It is then forwarded as this activity's result. This expects data with a
        // Main.VIDEO_PATH extra.
        if (requestCode == Main.REQUEST_CODE && resultCode == Main.RESULT_CODE) {
            LogUtil.d("原生页面返回");
            ResultData resultData = data.getParcelableExtra(Main.VIDEO_PATH);
            resultData.getVideo().setType(type);
            data.putExtra(Main.VIDEO_PATH,resultData);
            // The caller gets the same Intent back, now carrying the updated ResultData, and this
            // activity closes.
            setResult(Main.RESULT_CODE, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraView!=null){
            mCameraView.onDestroy();
        }
        // Disposing the timer stops ticks from updating views after the activity is destroyed.
        if (disposable!=null){
            disposable.dispose();
        }
    }

    /**
     * Shared by touch focus and sensor focus; it only changes the focus ring to show success or
     * failure.
     */
    Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success)
                mFocus.onFocusSuccess();
            else
                mFocus.onFocusFailed();
        }
    };
}
