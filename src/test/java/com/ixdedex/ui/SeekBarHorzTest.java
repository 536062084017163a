/*
 * Tests SeekBarHorz against a fixed geometry. A touch's x is mapped to progress over the track and
 * the thumb offset follows it. Values are clamped to 0..max, and every listener call is recorded
 * in heard, in order.
 */
package com.ixdedex.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.ixdedex.handmirror.R;
import controls.OnSeekBarChangeListener;
import controls.SeekBarBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarHorzTest {
    /**
     * Holds one string per callback, with " user" appended when the change came from a touch.
     * JUnit makes a new instance for each test, and so a new list.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * y = 30 is half the 60 px height the bar is laid out to.
     */
    private static void touch(SeekBarHorz bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 30, 0));
    }

    /** The javadoc's bar: width 200, padding 10, a thumb scaled to 25 px (bounds -12..13), track 155 px. */
    private SeekBarHorz bar() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBarHorz bar = new SeekBarHorz(a, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.seekMax, "100").addAttribute(R.attr.seekThumb, "@drawable/seekbar_thumb").build());
        bar.setPadding(10, 5, 10, 5);
        bar.layout(0, 0, 200, 60);
        bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBarBase s, int p, boolean user) { heard.add(p + (user ? " user" : "")); }
            public void onStartTrackingTouch(SeekBarBase s) { heard.add("start"); }
            public void onStopTrackingTouch(SeekBarBase s) { heard.add("stop"); }
        });
        return bar;
    }

    @Test
    public void touchSetsProgressAndMovesThumb() {
        SeekBarHorz bar = bar();
        // 78 / 155 ≈ 0.503 of the maximum 100 gives 50.
        touch(bar, MotionEvent.ACTION_DOWN, 100);
        assertEquals(50, bar.getProgress()); // (100 - 10 - 12) / 155
        assertEquals(12 + 78, bar.bitmapOffset); // thumb centre back on the touch
        // 21 - 10 - 12 = -1 lies before the track, so the progress is clamped to 0.
        touch(bar, MotionEvent.ACTION_MOVE, 21);
        assertEquals(0, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 21);
        assertEquals(List.of("start", "50 user", "0 user", "stop"), heard);
    }

    @Test
    public void progressIsClampedToZeroToMax() {
        SeekBarHorz bar = bar();
        touch(bar, MotionEvent.ACTION_DOWN, 197); // inside the cut-off, past the track: scale 1.13
        // 197 - 10 - 12 = 175, and 175 / 155 ≈ 1.13 is clamped to 100.
        assertEquals(100, bar.getProgress());
        // setProgress is not a user change, so its callbacks lack " user". Setting 150 clamps to
        // the current 100 and produces no callback, which is why only "0" follows.
        bar.setProgress(150);
        assertEquals(100, bar.getProgress());
        bar.setProgress(-5);
        assertEquals(0, bar.getProgress());
        assertEquals(List.of("start", "100 user", "0"), heard);
    }
}
