package com.ixdedex.handmirror;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainScreenExploreTest {
    static boolean waitFor(long ms, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.ixdedex.handmirror.androidx-startup");
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Camera c = Camera.open(1);
        Camera.Parameters p0 = c.getParameters();
        ShadowCamera.ShadowParameters sp = Shadow.extract(p0);
        sp.initSupportedPreviewSizes();
        sp.addSupportedPreviewSize(1920, 1080);
        sp.addSupportedPreviewSize(1280, 720);
        sp.addSupportedPreviewSize(1600, 1200);
        sp.addSupportedPreviewSize(640, 480);
        sp.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        c.release();

        ActivityController<Act_Main> controller = Robolectric.buildActivity(Act_Main.class).setup();
        Act_Main act = controller.get();
        System.out.println("layoutPause=" + act.layoutPause.getVisibility());
        boolean ok = waitFor(5000, () -> act.stateHolder != null && act.cameraLoader.getCamera() != null);
        System.out.println("camera setup ok=" + ok);
        waitFor(500, () -> false);
        System.out.println("prefs=" + PreferenceManager.getDefaultSharedPreferences(app).getAll());
        System.out.println("aspect=" + act.getAspectRatio() + " rot=" + act.gpuImage.renderer.getRotationMode() + " flip=" + act.gpuImage.renderer.getFlipHorizontal());
        Camera cam = act.cameraLoader.getCamera();
        Camera.Parameters p = cam.getParameters();
        int[] fps = new int[2];
        p.getPreviewFpsRange(fps);
        System.out.println("preview=" + p.getPreviewSize().width + "x" + p.getPreviewSize().height + " fps=" + Arrays.toString(fps) + " focus=" + p.getFocusMode() + " exp=" + p.getExposureCompensation());
        System.out.println("filter exposure=" + act.stateHolder.exposure + " seekScale=" + act.seekScale);
        System.out.println("gl lp=" + act.glView.getLayoutParams().width + "x" + act.glView.getLayoutParams().height);
        byte[] data = new byte[p.getPreviewSize().width * p.getPreviewSize().height * 3 / 2];
        Arrays.fill(data, (byte) 7);
        ShadowCamera scam = Shadow.extract(cam);
        scam.invokePreviewCallback(data);
        gpuimage.GpuImageRenderer r = act.gpuImage.renderer;
        System.out.println("frameIndex=" + r.getFrameIndex() + " current=" + (r.getCurrentFrame() == null ? null : r.getCurrentFrame()[0]) + " img=" + r.getImageWidth() + "x" + r.getImageHeight());
        // slider drag
        com.ixdedex.ui.SeekBarHorz bar = act.findViewById(R.id.seekBarZoomMagnification);
        System.out.println("bar w=" + bar.getWidth() + " pad=" + bar.getPaddingLeft() + " thumb=" + bar.thumbBounds + " progress=" + bar.getProgress() + " off=" + bar.bitmapOffset);
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, bar.getWidth() - 2, 10, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, bar.getWidth() - 2, 10, 0));
        System.out.println("after drag progress=" + bar.getProgress() + " seekScale=" + act.seekScale);
        waitFor(3000, () -> cam.getParameters().getExposureCompensation() == 6);
        System.out.println("exp=" + cam.getParameters().getExposureCompensation() + " filterExp=" + act.stateHolder.exposure);
        // light
        act.lightButton.performClick();
        System.out.println("light sel=" + act.lightButton.isSelected() + " white=" + act.whiteBG.getVisibility() + " lp=" + act.glView.getLayoutParams().width + "x" + act.glView.getLayoutParams().height);
        com.ixdedex.ui.SeekBarHorz bl = act.findViewById(R.id.seekBarBackLightSize);
        bl.setProgress(0);
        bl.applyProgress(30);
        System.out.println("bl=" + PreferenceManager.getDefaultSharedPreferences(app).getString("BackLightSize", null) + " lp=" + act.glView.getLayoutParams().width + "x" + act.glView.getLayoutParams().height);
        // pause/play
        act.btnPausePlay.performClick();
        System.out.println("paused=" + r.getPaused() + " play=" + act.layoutPlay.getVisibility() + " pause=" + act.layoutPause.getVisibility());
        byte[] d2 = new byte[data.length]; Arrays.fill(d2, (byte) 9);
        scam.invokePreviewCallback(d2);
        System.out.println("while paused current=" + r.getCurrentFrame()[0]);
        act.btnPausePlay.performClick();
        System.out.println("resumed paused=" + r.getPaused() + " current=" + r.getCurrentFrame()[0] + " save vis=" + act.saveButton.getVisibility());
        // save
        act.saveButton.performClick();
        System.out.println("save enabled=" + act.saveButton.isEnabled() + " endq=" + r.getRunOnDrawEnd().size() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        r.onSurfaceChanged(null, 64, 48);
        r.onDrawFrame(null);
        waitFor(500, () -> act.saveButton.isEnabled());
        System.out.println("after draw enabled=" + act.saveButton.isEnabled() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() + " filter=" + r.getFilter());
        org.robolectric.shadows.ShadowContentResolver scr = Shadow.extract(app.getContentResolver());
        System.out.println("inserts=" + scr.getInsertStatements().size() + (scr.getInsertStatements().isEmpty() ? "" : " " + scr.getInsertStatements().get(0).getContentValues()));
        // hide/show
        long t2 = android.os.SystemClock.uptimeMillis();
        act.rlUIPanel.dispatchTouchEvent(android.view.MotionEvent.obtain(t2, t2, 0, 200, 300, 0));
        System.out.println("fade=" + act.fadeAnimation + " touchPanel=" + act.rlTouchPanelForShowUI.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        System.out.println("after fade=" + act.fadeAnimation + " touchPanel=" + act.rlTouchPanelForShowUI.getVisibility());
        // settings
        act.findViewById(R.id.ImageButton_Info).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ifr = shadowOf(act).getNextStartedActivityForResult();
        System.out.println("settings=" + ifr.intent.getComponent() + " code=" + ifr.requestCode);
        shadowOf(act).receiveResult(ifr.intent, android.app.Activity.RESULT_OK, null);
        System.out.println("finishing=" + act.isFinishing() + " next=" + shadowOf(act).getNextStartedActivity());
        controller.pause();
        waitFor(5000, () -> act.cameraLoader.getCamera() == null);
        System.out.println("after pause camera=" + act.cameraLoader.getCamera() + " released=" + scam.isReleased());
    }
}
