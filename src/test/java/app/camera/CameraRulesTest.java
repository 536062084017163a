/*
 * Tests the rules under the camera preview: which supported preview size
 * AppUtils.choosePreviewSize picks and stores, how ExposureSync splits the brightness slider
 * between camera compensation and the shader, and AppUtils.getNestedJsonObject. The size tests
 * register camera 0 through MainScreenFixture.addCamera and compare against a plain activity's
 * screen. The size choice also writes the kept size list and the chosen index to the app's
 * preferences, which the test reads back.
 */
package app.camera;

import static org.junit.Assert.*;

import android.app.Activity;
import android.hardware.Camera;
import app.util.AppUtils;
import com.ixdedex.handmirror.Act_Main;
import com.ixdedex.handmirror.MainScreenFixture;
import gpuimage.YuvFilter;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the preview rests on: the preview-size choice and the exposure the brightness slider gives; and
 * AppUtils' nested JSON lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    private static Camera.Parameters sizes(int... wh) {
        return MainScreenFixture.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, wh);
    }

    /**
     * A new plain Activity on each call supplies the screen size that the ratio is compared
     * against.
     */
    private static String choose(Camera.Parameters p) {
        PreviewSize s = AppUtils.choosePreviewSize(p, Robolectric.buildActivity(Activity.class).setup().get());
        return s.getWidth() + "x" + s.getHeight();
    }

    @Test
    public void previewSizeIsTheLargeSizeNearestTheScreenRatio() throws Exception {
        MainScreenFixture.prepare(); // screen 320x470: ratio*10 = 14
        // Only sizes over 70% of the largest area compete: 1920x1080, 1600x1200 and 1440x1080.
        // 1600x1200 comes before 1440x1080 in the largest-first list, so it wins their tie.
        Camera.Parameters p = sizes(640, 480, 1920, 1080, 320, 240, 1600, 1200, 1280, 720, 800, 600, 176, 144, 1440, 1080, 1024, 768);
        assertEquals("1600x1200", choose(p)); // 17 vs 13 vs 13: the first of the nearest
        JSONArray kept = new JSONArray(AppUtils.getPreferences().getString("arrpreviewsizes", null));
        // Largest first, the seven are 1920x1080, 1600x1200, 1440x1080, 1280x720, 1024x768,
        // 800x600 and 640x480. 320x240 and 176x144 are dropped, and 1600x1200 sits at index 1, the
        // stored choice.
        assertEquals(7, kept.length()); // the seven largest, largest first
        assertEquals(1920, kept.getJSONObject(0).getInt("w"));
        assertEquals(1080, kept.getJSONObject(2).getInt("h"));
        assertEquals(640, kept.getJSONObject(6).getInt("w"));
        assertEquals("1", AppUtils.getPreferences().getString("PreviewSize2", null));

        AppUtils.getPreferences().edit().putString("PreviewSize2", "2").commit();
        assertEquals("1440x1080", choose(p)); // a stored choice in range is kept
        AppUtils.getPreferences().edit().putString("PreviewSize2", "7").commit();
        assertEquals("1600x1200", choose(p)); // one out of range is chosen again and stored
        assertEquals("1", AppUtils.getPreferences().getString("PreviewSize2", null));
    }

    @Test
    public void sizesAtMost70PercentOfTheLargestAreNotChosen() {
        MainScreenFixture.prepare();
        // 1280x960 has 1,228,800 pixels, about 61% of the 2,000,000 in 2000x1000, so it is
        // excluded even though its ratio is nearer the screen's.
        assertEquals("2000x1000", choose(sizes(1280, 960, 2000, 1000)));
    }

    @Test
    public void exposureIsClampedToTheCameraRange() {
        MainScreenFixture.prepare();
        // Built without setup, so no lifecycle runs and no camera opens; the filter and the
        // holder's range are set by hand.
        Act_Main act = Robolectric.buildActivity(Act_Main.class).get();
        act.yuvFilter = new YuvFilter("void main() {}");
        CameraHolder holder = new CameraHolder(act);
        holder.minExposure = -4;
        holder.maxExposure = 2;
        Camera.Parameters p = sizes(640, 480);
        float[][] cases = { // seekScale, compensation, shader exposure
            {1f, 2, 0.5f}, {0.2f, 1, 0}, {-1f, -4, -0.5f}, {-0.2f, -2, 0}};
        for (float[] c : cases) {
            act.seekScale = c[0];
            // invokeSuspend is called directly because the body completes without suspending. It
            // returns true when the camera has a compensation range to set.
            assertEquals(true, new ExposureSync(holder, act, p, null).invokeSuspend(Unit.INSTANCE));
            assertEquals(c[1], p.getExposureCompensation(), 0);
            assertEquals(c[2], act.yuvFilter.exposure, 1e-6);
        }
        holder.minExposure = 0; // no compensation: only the shader follows the slider
        holder.maxExposure = 0;
        act.seekScale = 0.1f;
        // With min and max both 0 there is nothing to set. The parameters keep -2 from the last
        // loop case, and only the shader moves, to 0.11 at scale 0.1.
        assertEquals(false, new ExposureSync(holder, act, p, null).invokeSuspend(Unit.INSTANCE));
        assertEquals(-2, p.getExposureCompensation());
        assertEquals(0.11f, act.yuvFilter.exposure, 1e-6);
    }

    @Test
    public void nestedJsonLookupFollowsEachKeyButTheLast() throws Exception {
        JSONObject o = new JSONObject("{\"a\":{\"b\":{\"c\":1}}}");
        // With keys a, b, c the lookup descends through a and b and returns the object that holds
        // c, so getInt("c") reads 1.
        assertEquals(1, AppUtils.getNestedJsonObject(o, "a", "b", "c").getInt("c"));
    }
}
