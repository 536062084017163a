/*
 * Robolectric tests that start the main mirror activity through the statically imported fixture,
 * then drive it as a user or the system would: touches, clicks, lifecycle pauses, shadow-camera
 * preview callbacks and direct renderer calls. Each test calls prepare() first, registers fake
 * cameras with addCamera when it needs a preview, and then starts the activity with start() or
 * startWithCamera(). Assertions read the activity's fields and views, shared preferences, the
 * shadow camera's parameters, the content resolver and the file system. The touch and
 * pauseButtonRule helpers and the ViewSize snapshot keep the checks short.
 */
package com.ixdedex.handmirror;

import static com.ixdedex.handmirror.MainScreenFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import app.util.AppUtils;
import com.ixdedex.ui.SeekBarHorz;
import gpuimage.CaptureTask;
import gpuimage.GpuImageRenderer;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, started as the user or Android starts them (default screen: 320x470 px, portrait). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Builds one event whose down time and event time are both now, at x and a fixed y of 10. It
     * is dispatched to the view itself rather than through its parent, so the view handles it
     * wherever it sits on screen.
     */
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    /**
     * A RelativeLayout rule is 0 when unset and non-zero (TRUE or an anchor id) when set. Checking
     * one verb on the pause/play button therefore tells which layout variant was inflated.
     */
    private static int pauseButtonRule(Activity act, int verb) {
        View b = act.findViewById(R.id.ImageButton_PausePlay);
        return ((RelativeLayout.LayoutParams) b.getLayoutParams()).getRules()[verb];
    }

    @Test
    public void startShowsMirrorScreen() {
        prepare();
        Act_Main act = start().get();
        // The centred pause button marks the layout inflated with the fixture's default
        // preferences.
        assertNotEquals(0, pauseButtonRule(act, RelativeLayout.CENTER_HORIZONTAL)); // activity_main (mb)
        WindowManager.LayoutParams w = act.getWindow().getAttributes();
        assertNotEquals(0, w.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(1f, w.screenBrightness, 0f);
        assertEquals(55, ((SeekBarHorz) act.findViewById(R.id.seekBarZoomMagnification)).getProgress());
        assertEquals(0, ((SeekBarHorz) act.findViewById(R.id.seekBarBackLightSize)).getProgress());
        // The brightness bar's progress fits seekScale = (progress - 50) / 50, so 55 gives 0.1.
        // The exposure test below checks the ends: 100 gives 1 and 0 gives -1.
        assertEquals(0.1f, act.seekScale, 1e-6);
        // The GPU image draws into the activity's own GL surface view.
        assertSame(act.glView, act.gpuImage.getView());
        for (int id : new int[] {R.id.torchButton, R.id.ImageButton_Info, R.id.pic_capture_button, R.id.adContainer})
            assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
    }

    @Test
    public void layoutFollowsPauseBtnPosition() {
        prepare();
        // commit() writes synchronously, so the activity started on the next line already reads
        // "RT".
        AppUtils.getPreferences().edit().putString("PauseBtnPosition", "RT").commit();
        assertNotEquals(0, pauseButtonRule(start().get(), RelativeLayout.BELOW)); // activity_main3
        AppUtils.getPreferences().edit().putString("PauseBtnPosition", "lb").commit();
        // Each start() builds a new activity that inflates its layout again, so changing the
        // preference between starts is enough to switch variants.
        Act_Main other = start().get();
        assertNotEquals(0, pauseButtonRule(other, RelativeLayout.ALIGN_PARENT_RIGHT)); // activity_main2
        assertNotEquals(0, pauseButtonRule(other, RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void mirrorPreviewUsesFrontCamera() throws Exception {
        prepare();
        // The back camera at id 0 has to be skipped. The front camera at id 1 offers four preview
        // sizes, given as width/height pairs after the orientation.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 640, 480);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 1920, 1080, 1280, 720, 1600, 1200, 640, 480);
        ActivityController<Act_Main> controller = start();
        Act_Main act = controller.get();
        // Camera setup finishes after start() returns. The test polls until the renderer holds a
        // GPU image and the view has been resized away from its square first layout.
        waitFor(() -> act.gpuImage.renderer.getGpuImage() != null);
        waitFor(() -> act.glView.getLayoutParams().height != act.glView.getLayoutParams().width);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = act.cameraLoader.getCamera();
        Camera.Parameters p = camera.getParameters();
        // The screen ratio is 470 / 320 ≈ 1.47. The 16:9 sizes (1.78) are 0.31 away and the 4:3
        // sizes (1.33) only 0.14, and of the two 4:3 sizes 1600x1200 is the larger.
        assertEquals(1600, p.getPreviewSize().width); // 4:3 is nearest the screen's ratio among the large sizes
        // The chosen size is also kept as a string preference.
        assertEquals("1", AppUtils.getPreferences().getString("PreviewSize2", null));
        int[] fps = new int[2];
        p.getPreviewFpsRange(fps);
        // Camera fps ranges are in frames per second times 1000, so this range is 10 to 30 fps.
        assertArrayEquals(new int[] {10000, 30000}, fps);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, p.getFocusMode());
        GpuImageRenderer r = act.gpuImage.renderer;
        // With the front sensor mounted at 270 degrees, the renderer rotates by 90 and flips
        // horizontally, which gives a mirror image.
        assertEquals(jp.co.cyberagent.android.gpuimage.util.Rotation.ROTATION_90, r.getRotationMode());
        assertTrue(r.getFlipHorizontal());
        // The aspect ratio turns the 1600x1200 preview to portrait: 1200 wide by 1600 high.
        assertEquals(new app.camera.PreviewSize(1200, 1600), act.getAspectRatio());
        ViewSize gl = new ViewSize(act.glView);
        // 1200 / 1600 = 0.75, checked within 0.01 to absorb integer rounding of the layout size.
        assertEquals(1200f / 1600f, gl.w / (float) gl.h, 0.01f); // re-laid out after setup
        // A null GL object is enough here; one drawn frame switches the renderer to the activity's
        // YUV filter.
        r.onDrawFrame(null);
        assertSame(act.yuvFilter, r.getFilter());
        // A YUV 4:2:0 preview frame holds 1.5 bytes per pixel: 1600 × 1200 × 3 / 2 = 2,880,000
        // bytes.
        byte[] frame = new byte[1600 * 1200 * 3 / 2];
        Arrays.fill(frame, (byte) 7);
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
        // The preview callback hands the frame to the renderer byte for byte.
        assertArrayEquals(frame, r.getCurrentFrame());

        // Pausing the activity releases the camera. The loader's reference is cleared later, so
        // the test polls before checking the shadow's released flag.
        controller.pause();
        waitFor(() -> act.cameraLoader.getCamera() == null);
        assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());
    }

    @Test
    @Config(shadows = MainScreenFixture.ShadowCameraService.class)
    public void noFrontCameraShowsError() throws Exception {
        prepare();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 640, 480);
        Act_Main act = start().get();
        // With only a back camera, the error appears in the status text and the control panel is
        // hidden. waitFor returns whether the condition came true in time.
        assertTrue(waitFor(() -> act.getStatusText().getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, act.rlUIPanel.getVisibility());
    }

    @Test
    public void brightnessSliderSetsExposure() throws Exception {
        prepare();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 640, 480); // exposure range -6..6
        Act_Main act = startWithCamera();
        Camera camera = act.cameraLoader.getCamera();
        SeekBarHorz bar = act.findViewById(R.id.seekBarZoomMagnification);
        // A down in the middle, a drag to the last pixel and an up: the bar lands at its maximum
        // of 100.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);
        assertEquals(100, bar.getProgress());
        assertEquals(1f, act.seekScale, 0f);
        // The compensation reaches the camera later, so it is polled. At full scale it is the top
        // of the -6..6 range, and the YUV filter's exposure is half the scale, 0.5.
        assertTrue(waitFor(() -> camera.getParameters().getExposureCompensation() == 6));
        assertEquals(0.5f, act.yuvFilter.exposure, 1e-6);
        // A lone down at x = 0 jumps the bar to 0 without any move. That gives scale -1,
        // compensation -6 and filter exposure -0.5.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        assertEquals(-1f, act.seekScale, 0f);
        assertTrue(waitFor(() -> camera.getParameters().getExposureCompensation() == -6));
        assertEquals(-0.5f, act.yuvFilter.exposure, 1e-6);
    }

    @Test
    public void lightShrinksMirrorByBackLightSize() throws Exception {
        prepare();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 640, 480);
        Act_Main act = startWithCamera();
        // The full mirror size before the light is switched on, as held in the layout params.
        ViewSize box = new ViewSize(act.glView);
        act.lightButton.performClick();
        assertEquals(View.VISIBLE, act.whiteBG.getVisibility());
        ViewSize half = new ViewSize(act.glView); // BackLightSize not set: 50
        assertEquals(box.w / 2, half.w, 1);
        assertEquals(box.h / 2, half.h, 1);
        ((SeekBarHorz) act.findViewById(R.id.seekBarBackLightSize)).applyProgress(30);
        assertEquals("30", AppUtils.getPreferences().getString("BackLightSize", null));
        ViewSize seventy = new ViewSize(act.glView);
        assertEquals(box.w * 0.7f, seventy.w, 1);
        assertEquals(box.h * 0.7f, seventy.h, 1);
        // Switching the light off hides the white background and restores the full width exactly.
        act.lightButton.performClick();
        assertEquals(View.INVISIBLE, act.whiteBG.getVisibility());
        assertEquals(box.w, new ViewSize(act.glView).w);
    }

    @Test
    public void pauseFreezesFrameAndPlayResumes() throws Exception {
        prepare();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 640, 480);
        Act_Main act = startWithCamera();
        ShadowCamera camera = Shadow.extract(act.cameraLoader.getCamera());
        GpuImageRenderer r = act.gpuImage.renderer;
        // 640 × 480 × 3 / 2 = 460,800 bytes, one YUV 4:2:0 frame per buffer; a and b differ in
        // every byte.
        byte[] a = new byte[640 * 480 * 3 / 2];
        byte[] b = new byte[a.length];
        Arrays.fill(a, (byte) 1);
        Arrays.fill(b, (byte) 2);
        // Frame a becomes the current frame before the pause.
        camera.invokePreviewCallback(a);
        // Pausing swaps the pause controls for the play controls.
        act.btnPausePlay.performClick();
        assertTrue(r.getPaused());
        assertEquals(View.VISIBLE, act.layoutPlay.getVisibility());
        assertEquals(View.INVISIBLE, act.layoutPause.getVisibility());
        camera.invokePreviewCallback(b);
        camera.invokePreviewCallback(b);
        assertArrayEquals(a, r.getCurrentFrame()); // frames arriving while paused are dropped
        act.btnPausePlay.performClick();
        assertFalse(r.getPaused());
        // Resuming keeps the frozen frame until the next preview frame arrives.
        assertArrayEquals(a, r.getCurrentFrame());
        assertEquals(View.VISIBLE, act.layoutPause.getVisibility());
        assertEquals(View.VISIBLE, act.saveButton.getVisibility());
        camera.invokePreviewCallback(b);
        assertArrayEquals(b, r.getCurrentFrame());
    }

    @Test
    public void saveWritesJpegWhenRendererDraws() throws Exception {
        Application app = prepare();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 640, 480);
        Act_Main act = startWithCamera();
        GpuImageRenderer r = act.gpuImage.renderer;
        // The click disables the save button, shows a progress dialog and queues a CaptureTask on
        // the renderer's end-of-draw queue. Nothing is captured until a frame is drawn.
        act.saveButton.performClick();
        assertFalse(act.saveButton.isEnabled());
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(r.getRunOnDrawEnd().peek() instanceof CaptureTask);
        r.onSurfaceChanged(null, 48, 64); // as GLSurfaceView: surface, then a frame
        r.onDrawFrame(null);
        // Idling the main looper lets the save finish its main-thread steps: the dialog closes and
        // the button is enabled again.
        shadowOf(Looper.getMainLooper()).idle();
        // At this runtime's API level the image goes through MediaStore. The first insert carries
        // a numeric .jpg name and the Pictures relative path.
        ContentValues v = ((ShadowContentResolver) Shadow.extract(app.getContentResolver())).getInsertStatements().get(0).getContentValues();
        assertTrue(v.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("\\d+\\.jpg"));
        assertEquals("Pictures", v.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFalse(progress.isShowing());
        assertTrue(act.saveButton.isEnabled());
    }

    @Test
    public void saveBelowApi29WithPermissionWritesPicturesFile() throws Exception {
        prepare(); // WRITE_EXTERNAL_STORAGE held
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 640, 480);
        Act_Main act = startWithCamera();
        // The real level is saved and put back in finally, so later code in this sandbox sees it
        // even if the click or the draw throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28); // no API 28 runtime here
        try {
            act.saveButton.performClick();
            // The click and the frame that runs the capture both happen while the level reads 28.
            act.gpuImage.renderer.onSurfaceChanged(null, 48, 64);
            act.gpuImage.renderer.onDrawFrame(null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Below API 29 the JPEG is written as a file in the public Pictures directory instead of
        // through MediaStore. Exactly one file appears, with a numeric name.
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        assertEquals(1, files.length);
        assertTrue(files[0].matches("\\d+\\.jpg"));
        assertTrue(act.saveButton.isEnabled());
    }

    @Test
    public void touchFadesPanelAndOverlayBringsItBack() {
        prepare();
        Act_Main act = start().get();
        // A down on the panel starts the fade-out.
        touch(act.rlUIPanel, MotionEvent.ACTION_DOWN, 200);
        Animation fade = act.getFadeAnimation();
        touch(act.rlUIPanel, MotionEvent.ACTION_DOWN, 200);
        assertSame(fade, act.getFadeAnimation()); // one fade at a time
        // 400 ms of looper time lets the animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Transformation t = new Transformation();
        // 300 ms after its start the fade has reached its final alpha of 0.1. Once the fade ends,
        // the activity drops its reference and shows the overlay that catches the next touch.
        fade.getTransformation(fade.getStartTime() + 300, t);
        assertEquals(0.1f, t.getAlpha(), 1e-6);
        assertNull(act.getFadeAnimation());
        assertEquals(View.VISIBLE, act.rlTouchPanelForShowUI.getVisibility());
        // A touch on the overlay starts the fade back to full opacity and hides the overlay when
        // it is done.
        touch(act.rlTouchPanelForShowUI, MotionEvent.ACTION_DOWN, 200);
        Animation back = act.getFadeAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        back.getTransformation(back.getStartTime() + 300, t);
        assertEquals(1f, t.getAlpha(), 1e-6);
        assertEquals(View.INVISIBLE, act.rlTouchPanelForShowUI.getVisibility());
    }

    @Test
    public void infoOpensSettingsAndOkRestarts() {
        prepare();
        Act_Main act = start().get();
        // The info button opens the settings screen for a result, with request code 1000.
        act.findViewById(R.id.ImageButton_Info).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Act_Settings.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(1000, sent.requestCode);
        // A cancelled result leaves the activity running. RESULT_OK finishes it and launches a
        // fresh main activity, which restarts the screen.
        shadowOf(act).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(act.isFinishing());
        shadowOf(act).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertTrue(act.isFinishing());
        assertEquals(Act_Main.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Copies the layout params' width and height when it is built, so a snapshot keeps its values
     * after the activity resizes the view. These are the sizes the activity assigns, not measured
     * ones.
     */
    private static final class ViewSize {
        final int w, h;

        ViewSize(View v) {
            w = v.getLayoutParams().width;
            h = v.getLayoutParams().height;
        }
    }
}
