/*
 * Coroutine body that turns the activity's slider value seekScale into an exposure compensation
 * index on the captured camera parameters, and into a filterLevel that drives the YUV filter's
 * exposure uniform. invoke builds a fresh instance holding the same controller, activity and
 * parameters, then runs invokeSuspend, which has no suspension points. The Boolean result is false
 * when either exposure bound of the controller is zero, and true otherwise.
 */
package app.camera;

import android.hardware.Camera;

import com.ixdedex.handmirror.Act_Main;

import gpuimage.YuvFilter;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Applies the slider value to the camera's exposure compensation; returns whether the camera supports it.
public final class ExposureSync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Act_Main activity;
    public final CameraHolder controller;
    public final Camera.Parameters params;

    public ExposureSync(CameraHolder cameraController, Act_Main activity, Camera.Parameters parameters, Continuation continuation) {
        super(2, continuation);
        this.controller = cameraController;
        this.activity = activity;
        this.params = parameters;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ExposureSync(this.controller, this.activity, this.params, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ExposureSync) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean applied;
        float filterLevel;
        int limited;
        int exposure;
        ResultKt.throwOnFailure(result);
        CameraHolder cameraController = this.controller;
        int minExposure = cameraController.minExposure;
        Act_Main activity = this.activity;
        // When either bound is zero, no compensation is set and filterLevel is seekScale * 1.1 /
        // 0.5, so seekScale 0.5 gives 1.1.
        if (minExposure != 0 && cameraController.maxExposure != 0) {
            if (activity.seekScale > 0.01f) {
                // The first 0.4 of the positive slider maps linearly onto 0..maxExposure, clamped
                // at maxExposure; with max 12, seekScale 0.2 gives 6 and seekScale 0.8 gives 24,
                // clamped to 12.
                limited = Math.min(cameraController.maxExposure, (int) ((activity.seekScale * cameraController.maxExposure) / 0.4f));
                exposure = Math.max(this.controller.minExposure, limited);
                // Past 0.4, the rest of the slider is spread over 0.6 for the indicator, so
                // seekScale 1.0 gives filterLevel = 1.
                filterLevel = activity.seekScale > 0.4f ? (activity.seekScale - 0.4f) / 0.6f : 0.0f;
            } else {
                // This branch also covers seekScale up to 0.01 and scales by -minExposure; with
                // min -12, seekScale -0.2 gives -6, and the int cast truncates toward zero.
                limited = Math.min(cameraController.maxExposure, Math.max(this.controller.minExposure, (int) ((activity.seekScale * (-this.controller.minExposure)) / 0.4f)));
                exposure = limited;
                // Below -0.4 filterLevel turns negative, reaching -1 at seekScale -1.0.
                filterLevel = activity.seekScale < -0.4f ? (activity.seekScale + 0.4f) / 0.6f : 0.0f;
            }
            Act_Main.logger.info("IntExposure = " + exposure);
            Camera.Parameters parameters = this.params;
            // A throw from setExposureCompensation is caught, and the result still reports true.
            try {
                parameters.setExposureCompensation(exposure);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            applied = true;
        } else {
            filterLevel = (activity.seekScale * 1.1f) / 0.5f;
            applied = false;
        }
        YuvFilter scaleIndicator = activity.yuvFilter;
        // With no filter, only the camera parameter changes.
        if (scaleIndicator != null) {
            // The indicator always moves by half of filterLevel.
            scaleIndicator.exposure = 0.5f * filterLevel;
            scaleIndicator.setFloat(scaleIndicator.exposureLocation, filterLevel * 0.5f);
        }
        return Boolean.valueOf(applied);
    }
}
