package app.camera;

import android.hardware.Camera;

import com.ixdedex.handmirror.Act_Main;

import B3.l_2;
import F3.d_2;
import H3.i_2;
import N3.p_2;
import W3.A_2;
import app.widget.ScaleIndicator;
import kr.co.sysavan.sscore.m_2;
import v2.u0_2;

// Applies the slider value to the camera's exposure compensation; returns whether the camera supports it.
public final class ExposureSync extends i_2 implements p_2 {
    public final Act_Main activity;
    public final CameraHolder controller;
    public final Camera.Parameters params;

    public ExposureSync(CameraHolder cameraController, Act_Main activity, Camera.Parameters parameters, d_2 continuation) {
        super(2, continuation);
        this.controller = cameraController;
        this.activity = activity;
        this.params = parameters;
    }

    @Override
    public final d_2 create(Object value, d_2 continuation) {
        return new ExposureSync(this.controller, this.activity, this.params, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ExposureSync) create((A_2) scope, (d_2) continuation)).invokeSuspend(l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean applied;
        float f;
        int limited;
        int exposure;
        u0_2.E(result);
        CameraHolder cameraController = this.controller;
        int i = cameraController.minExposure;
        Act_Main activity = this.activity;
        // Exposure is applied only when both minExposure and maxExposure are nonzero; otherwise
        // nothing is set, the indicator follows seekScale * 1.1 / 0.5 and the result is false.
        if (i != 0 && cameraController.maxExposure != 0) {
            // Values at or below 0.01, including 0, take the negative branch; a seekScale of 0
            // gives exposure 0.
            if (activity.seekScale > 0.01f) {
                // seekScale 0.4 reaches maxExposure, and larger values are clamped. With max 12,
                // seekScale 0.2 gives 6.
                limited = Math.min(cameraController.maxExposure, (int) ((activity.seekScale * cameraController.maxExposure) / 0.4f));
                exposure = Math.max(this.controller.minExposure, limited);
                // Past 0.4, the rest of the slider is spread over 0.6 for the indicator, so
                // seekScale 1.0 gives f = 1.
                f = activity.seekScale > 0.4f ? (activity.seekScale - 0.4f) / 0.6f : 0.0f;
            } else {
                // This mirrors the positive branch and is clamped on both sides. With min -12,
                // seekScale -0.2 gives -0.2 * 12 / 0.4 = -6.
                limited = Math.min(cameraController.maxExposure, Math.max(this.controller.minExposure, (int) ((activity.seekScale * (-this.controller.minExposure)) / 0.4f)));
                exposure = limited;
                f = activity.seekScale < -0.4f ? (activity.seekScale + 0.4f) / 0.6f : 0.0f;
            }
            m_2.c(Act_Main.logger, "IntExposure = " + exposure);
            Camera.Parameters parameters = this.params;
            // A throw from setExposureCompensation goes to u0_2.i, and the result still reports
            // true.
            try {
                parameters.setExposureCompensation(exposure);
            } catch (Throwable e) {
                u0_2.i(e);
            }
            applied = true;
        } else {
            f = (activity.seekScale * 1.1f) / 0.5f;
            applied = false;
        }
        ScaleIndicator scaleIndicator = activity.stateHolder;
        if (scaleIndicator != null) {
            // The indicator always moves by half of f.
            scaleIndicator.offset = 0.5f * f;
            scaleIndicator.update(scaleIndicator.position, f * 0.5f);
        }
        return Boolean.valueOf(applied);
    }
}
