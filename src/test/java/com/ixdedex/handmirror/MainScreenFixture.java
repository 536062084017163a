package com.ixdedex.handmirror;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import app.util.AppUtils;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** The device for the main-screen tests: GL ES 2, permissions held, cameras as each test adds them. */
public final class MainScreenFixture {
    private MainScreenFixture() {}

    /** As a device's camera service: opening an id that is not there fails. */
    @Implements(Camera.class)
    public static class ShadowCameraService extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId < 0 || cameraId >= getNumberOfCameras()) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.ixdedex.handmirror.androidx-startup");
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app keeps its settings in a process-wide lazy, which outlives one test's application.
        AppUtils.getPreferences().edit().clear().commit();
        return app;
    }

    /** Adds a camera; sizes are width, height pairs. Returns its (shared) parameters. */
    public static Camera.Parameters addCamera(int id, int facing, int orientation, int... sizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera c = Camera.open(id);
        Camera.Parameters p = c.getParameters();
        ShadowCamera.ShadowParameters sp = Shadow.extract(p);
        sp.initSupportedPreviewSizes();
        for (int i = 0; i < sizes.length; i += 2) sp.addSupportedPreviewSize(sizes[i], sizes[i + 1]);
        sp.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        c.release();
        return p;
    }

    public static ActivityController<Act_Main> start() {
        return Robolectric.buildActivity(Act_Main.class).setup();
    }

    /** Starts Act_Main and waits until setupCamera has run to its end (the filter set on the renderer). */
    public static Act_Main startWithCamera() throws Exception {
        Act_Main act = start().get();
        waitFor(() -> act.gpuImage.renderer.getGpuImage() != null);
        waitFor(() -> false, 200); // the re-layout that follows on the main thread
        act.gpuImage.renderer.onDrawFrame(null);
        return act;
    }

    /** Runs the main looper until cond holds (the camera jobs run on the camera thread). */
    public static boolean waitFor(BooleanSupplier cond) throws Exception {
        return waitFor(cond, 5000);
    }

    public static boolean waitFor(BooleanSupplier cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
