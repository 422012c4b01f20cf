/*
 * Shows the camera preview and records clips in portrait with the android.hardware.Camera API and
 * MediaRecorder. onResume opens the camera and the preview runs on this view's surface.
 * startRecord hands the unlocked camera to a MediaRecorder until stopRecord or pause takes it
 * back. mCamera and mRecorder are the shared state, guarded by the synchronized methods: mCamera
 * is null while the camera is released, and mRecorder is non-null only while a clip is recording.
 * Swipes go to the filter group, which changes the camera's color effect.
 */
package com.garradex.module.video.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garradex.module.video.Constants;
import com.garradex.module.video.gpufilter.SlideGpuFilterGroup;
import com.garradex.module.video.utils.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * 相机预览与分段录制（android.hardware.Camera + MediaRecorder），竖屏
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * 当前朝向：Camera.CameraInfo.CAMERA_FACING_BACK / CAMERA_FACING_FRONT
     */
    private int cameraId;
    private int beautyLevel = 0;
    private String savePath;
    private Camera.Size videoSize;
    private final SlideGpuFilterGroup mFilterGroup = new SlideGpuFilterGroup();

    public CameraView(Context context) {
        super(context);
        // Any value other than "front" selects the back camera.
        cameraId = "front".equals(Constants.camera) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        getHolder().addCallback(this);
        // The surface callback may come later (or, under Robolectric, never): open at once.
        resume(true);
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * 打开相机（已打开时不做任何事）
     */
    public synchronized void onResume() {
        if (mCamera != null) {
            return;
        }
        // Keeps the last camera with the wanted facing; if none matches, camera 0 is opened.
        int index = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraId) {
                index = i;
            }
        }
        mCamera = Camera.open(index);
        // Rotates the preview by 90 degrees for the portrait layout.
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        // getSupportedVideoSizes returns null when the camera has no separate video sizes, in
        // which case the preview sizes are used for recording too.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        videoSize = nearest(videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes());
        Camera.Size previewSize = nearest(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setRecordingHint(true);
        setParameters(parameters);
        // beautyLevel survives pause and switchCamera, so it is reapplied to the newly opened
        // camera.
        if (beautyLevel > 0) {
            changeBeautyLevel(beautyLevel);
        }
        // Rebuilds the filter list for this camera and reapplies the chosen filter if the camera
        // still supports it.
        mFilterGroup.setCamera(mCamera);
    }

    /**
     * 打开相机；preview 为 true 时开始预览
     */
    public synchronized void resume(boolean preview) {
        onResume();
        if (preview) {
            startPreview();
        }
    }

    /**
     * 停止正在录制的分段和预览；release 为 true 时释放相机
     */
    public synchronized void pause(boolean release) {
        if (mCamera == null) {
            return;
        }
        // Recording must stop first because the recorder holds the unlocked camera; stopRecord
        // locks it again before the preview stops and the camera is released.
        stopRecord();
        mCamera.stopPreview();
        if (release) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void onDestroy() {
        // Removing the callback first means surface events no longer reach this view.
        getHolder().removeCallback(this);
        pause(true);
    }

    /**
     * 切换前后摄像头，返回现在使用的朝向
     */
    public synchronized int switchCamera() {
        // One camera is released before the other opens, and the flipped cameraId decides which
        // one onResume picks.
        pause(true);
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        resume(true);
        return cameraId;
    }

    public void openFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // Needs an open camera; mCamera is null after pause(true).
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mode);
        setParameters(parameters);
    }

    /**
     * 在 point 周围对焦（并测光）；point 已是相机方向的坐标，范围 screenWidth x screenHeight
     */
    public void onFocus(Point point, Camera.AutoFocusCallback callback) {
        if (mCamera == null) {
            return;
        }
        // Maps screen coordinates into the camera's -1000..1000 area space using integer division:
        // with screenWidth 1080, x 540 gives 0 and x 1080 gives 1000.
        int x = point.x * 2000 / Constants.screenWidth - 1000;
        int y = point.y * 2000 / Constants.screenHeight - 1000;
        // Builds a 200 by 200 box around the point and clamps it into -1000..1000, so near an edge
        // the box just gets smaller.
        Rect rect = new Rect(clamp(x - 100), clamp(y - 100), clamp(x + 100), clamp(y + 100));
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusAreas(areas);
        // Metering areas are set only when the camera supports at least one.
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Any focus run in progress is cancelled before the new areas apply; autoFocus then starts
        // a fresh run that reports to callback.
        mCamera.cancelAutoFocus();
        setParameters(parameters);
        mCamera.autoFocus(callback);
    }

    /**
     * 美颜：大于 0 时用相机的人像模式（相机支持时），0 回到自动模式；切换摄像头后仍保留
     */
    public void changeBeautyLevel(int level) {
        // The level is stored before the camera is touched, so onResume can reapply it to the next
        // camera.
        beautyLevel = level;
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedSceneModes();
        boolean portrait = level > 0 && modes != null && modes.contains(Camera.Parameters.SCENE_MODE_PORTRAIT);
        // Every level above 0 maps to the same portrait mode; the camera never sees the amount.
        parameters.setSceneMode(portrait ? Camera.Parameters.SCENE_MODE_PORTRAIT : Camera.Parameters.SCENE_MODE_AUTO);
        setParameters(parameters);
    }

    public void setOnFilterChangeListener(SlideGpuFilterGroup.OnFilterChangeListener listener) {
        mFilterGroup.setOnFilterChangeListener(listener);
    }

    /**
     * 滑动切换滤镜与页面自己的 OnTouchListener 都要收到触摸
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the filter group first. The result of super is ignored and true is
        // always returned, so this view keeps receiving the gesture through ACTION_UP.
        mFilterGroup.onTouchEvent(event, getWidth());
        super.dispatchTouchEvent(event);
        return true;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public synchronized void startRecord() {
        // Does nothing without an open camera or while a clip is already recording.
        if (mCamera == null || mRecorder != null) {
            return;
        }
        // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks it
        // again.
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders and their
            // settings, then the output file, prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(96000);
            // videoSize was picked in onResume from the sizes the camera supports.
            mRecorder.setVideoSize(videoSize.width, videoSize.height);
            mRecorder.setVideoEncodingBitRate(Constants.bitRate);
            // Tags the file so players show it upright: 90 for the back camera, 270 for the front
            // one.
            mRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            // savePath must be set through setSavePath before each clip, or every clip is written
            // to the same path.
            mRecorder.setOutputFile(savePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            LogUtil.e("startRecord:" + e.getMessage());
            // On any failure the recorder is freed and the camera locked again, so a later
            // startRecord can try anew.
            releaseRecorder();
        }
    }

    public synchronized void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() throws: the segment holds no frames.
            LogUtil.e("stopRecord:" + e.getMessage());
        }
        // Runs even when stop threw, so the camera is always locked again.
        releaseRecorder();
    }

    private void releaseRecorder() {
        // reset before release returns the recorder to its idle state.
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        // Gives the camera back to this process so that preview and parameter changes work again.
        mCamera.lock();
    }

    private void startPreview() {
        try {
            // Fails and is only logged when the surface does not exist yet; surfaceCreated starts
            // the preview once it does.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e("startPreview:" + e.getMessage());
        }
    }

    /**
     * 高度（竖屏为短边）最接近 Constants.resolution 的尺寸，同高取较宽者
     */
    private Camera.Size nearest(List<Camera.Size> sizes) {
        // Only the prefix of Constants.resolution matters: "1080…" gives 1080, "480…" gives 480,
        // and anything else gives 720.
        int target = Constants.resolution.startsWith("1080") ? 1080 : Constants.resolution.startsWith("480") ? 480 : 720;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            int d = Math.abs(size.height - target), bestD = Math.abs(best.height - target);
            // Heights are compared because, in the camera's landscape sizes, height is the short
            // side. Example for 720: among 960x720, 1280x720 and 1920x1080, both 720-high sizes
            // tie at a difference of 0 and the wider 1280x720 wins.
            if (d < bestD || (d == bestD && size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }

    private void setParameters(Camera.Parameters parameters) {
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // A rejected parameter set is only logged, so callers carry on as if the change
            // succeeded.
            LogUtil.e("setParameters:" + e.getMessage());
        }
    }

    private static int clamp(int v) {
        // Keeps a coordinate within the camera area range -1000..1000.
        return Math.max(-1000, Math.min(1000, v));
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Covers the case where the camera opened before the surface existed.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // Only the preview stops; the camera stays open until pause(true) or onDestroy.
            mCamera.stopPreview();
        }
    }
}
