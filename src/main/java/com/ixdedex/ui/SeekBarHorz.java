/*
 * A horizontal seek bar that draws a thumb bitmap scaled to the view's inner height and turns
 * touches, D-pad keys and layout changes into progress on its base class. The constructor reads
 * max, progress, track drawables and the thumb from styled attributes, loads six segment bitmaps
 * and prepares a DST_IN mask paint. onLayout sizes thumbBounds centred on x = 0. onDraw shifts the
 * canvas by the left padding before drawing into those bounds, and setProgressFromTouch uses the
 * same bounds to map a touch x to a fraction of getMax. Touch handling tells the optional listener
 * when a drag starts and stops.
 */
package com.ixdedex.ui;

import controls.OnSeekBarChangeListener;
import controls.SeekBarBase;
import com.ixdedex.handmirror.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;

public class SeekBarHorz extends SeekBarBase {

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekBarChangeListener = l;
    }

    public OnSeekBarChangeListener seekBarChangeListener;

    public int bitmapOffset;

    public SeekBarHorz(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        trackRect = new Rect();
        progressRect = new Rect();
        secondaryRect = new Rect();
        dragging = false;
        startX = 0;
        endX = 0;
        clipRect = new Rect();
        progressValue = 50;
        maxValue = 100;
        drawPaint = new Paint(7);
        maskPaint = new Paint(7);
        drawables = new HashSet<>();
        uiThreadId = 0L;
        segmentOffset = 0;
        cachedDrawable = null;

        this.uiThreadId = Thread.currentThread().getId();
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SeekBarHorz);

        // When the attributes are absent these default to a max of 100 and a progress of 0,
        // replacing the 50 assigned above.
        maxValue = styled.getInt(R.styleable.SeekBarHorz_seekMax, 100);
        progressValue = styled.getInt(R.styleable.SeekBarHorz_seekProgress, 0);

        backgroundDrawable = styled.getDrawable(R.styleable.SeekBarHorz_seekTrack);
        progressDrawable = styled.getDrawable(R.styleable.SeekBarHorz_seekTrackProgress);
        styled.recycle();
        drawables.clear();

        Resources res = this.getResources();
        BitmapDrawable startDrawable = null;
        BitmapDrawable startPressedDrawable = null;
        BitmapDrawable middleDrawable = null;
        BitmapDrawable middlePressedDrawable = null;
        BitmapDrawable endDrawable = null;
        BitmapDrawable endPressedDrawable = null;
        // loading stops at the first bitmap that cannot be read
        try {
            startDrawable = (BitmapDrawable) res.getDrawable(2131230802);
            startBitmap = startDrawable.getBitmap();
            middleDrawable = (BitmapDrawable) res.getDrawable(2131230804);
            middleBitmap = middleDrawable.getBitmap();
            endDrawable = (BitmapDrawable) res.getDrawable(2131230806);
            endBitmap = endDrawable.getBitmap();

            startPressedDrawable = (BitmapDrawable) res.getDrawable(2131230803);
            startBitmapPressed = startPressedDrawable.getBitmap();
            middlePressedDrawable = (BitmapDrawable) res.getDrawable(2131230805);
            middleBitmapPressed = middlePressedDrawable.getBitmap();
            endPressedDrawable = (BitmapDrawable) res.getDrawable(2131230807);
            endBitmapPressed = endPressedDrawable.getBitmap();
        } catch (Exception e) {
        }

        // If a load failed, every drawable not yet read is still null at this point and goes into
        // the set as a null entry.
        drawables.add(startDrawable);
        drawables.add(middleDrawable);
        drawables.add(endDrawable);
        drawables.add(startPressedDrawable);
        drawables.add(middlePressedDrawable);
        drawables.add(endPressedDrawable);

        // DST_IN keeps the destination pixels only where the source drawn with this paint is
        // opaque, scaled by the source alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN));

        touchEnabled = true;
        keyProgressIncrement = 1;
        thumbBounds = new Rect();
        bitmapOffset = 0;
        bitmapPaint = new Paint(7);

        styled = context.obtainStyledAttributes(attrs, R.styleable.SeekBarHorzThumb);
        Drawable thumb = styled.getDrawable(R.styleable.SeekBarHorzThumb_seekThumb);
        // The thumb is optional, and without it onLayout and onDraw skip all thumb work. The cast
        // throws if the attribute resolves to anything other than a BitmapDrawable.
        if (thumb != null) {
            thumbBitmap = ((BitmapDrawable) thumb).getBitmap();
        }
        styled.recycle();
    }

    public final Rect thumbBounds;
    public final boolean touchEnabled;
    public final Paint bitmapPaint;
    public Bitmap thumbBitmap;
    public int keyProgressIncrement;

    @Override
    public final void drawableStateChanged() {

        super.drawableStateChanged();
    }

    public int getKeyProgressIncrement() {
        return this.keyProgressIncrement;
    }

    @Override
    public final synchronized void onDraw(Canvas c) {
        super.onDraw(c);

        if (thumbBitmap != null) {
            c.save();
            // thumbBounds is centred on x = 0, so this translation puts the thumb's centre at the
            // left padding plus bitmapOffset.
            c.translate(this.getPaddingLeft() + bitmapOffset, this.getPaddingTop());
            c.drawBitmap(thumbBitmap, null, thumbBounds, bitmapPaint);
            c.restore();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right change the progress only while the value has room in that direction. At
        // either end, or for any other key, the event goes to the base class.
        if (this.isEnabled()) {
            int p = getProgress();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (p > 0) {
                        applyProgress(p - keyProgressIncrement);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (p < getMax()) {
                        applyProgress(p + keyProgressIncrement);
                        return true;
                    }
                    break;
                default:
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        if (thumbBitmap != null) {
            int innerHeight = (height - this.getPaddingTop()) - this.getPaddingBottom();

            // Example: an inner height of 40 with a 20x50 thumb gives a scale of 0.8 and a width
            // of 16, so the bounds are -8..8 horizontally and 0..40 vertically.
            float scale = (float) innerHeight / (float) thumbBitmap.getHeight();

            int width = (int) (scale * thumbBitmap.getWidth());
            int thumbLeft = -width / 2;

            thumbBounds.set(thumbLeft, 0, width + thumbLeft, innerHeight);

            // The current progress is applied again once the new thumb bounds are known.
            updateProgress(getProgress(), false);
        }
    }

    public void setKeyProgressIncrement(int progressIncrement) {
        keyProgressIncrement = progressIncrement < 0 ? -progressIncrement
                : progressIncrement;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // The step is kept to about a twentieth of the range. For example, max 1000 with step 1
        // gives 1000 > 20, so the step becomes round(1000 / 20) = 50. The zero test avoids
        // dividing by zero while the step still holds 0.
        if (keyProgressIncrement == 0
                || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round(getMax() / 20.0F)));
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled && isEnabled()) {
            // Returning true takes the whole gesture whenever touch and the view are enabled;
            // returning false lets the event go elsewhere.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStartTrackingTouch(this);
                    }
                    setProgressFromTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // The up event sets the final position and then shares the stop notification
                    // and un-press with cancel.
                    setProgressFromTouch(event);
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStopTrackingTouch(this);
                    }

                    setPressed(false);
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    setProgressFromTouch(event);
                    // During a drag the parent is asked not to intercept, so a scrolling container
                    // cannot take over the horizontal movement.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;

                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    public final void setProgressFromTouch(MotionEvent ev) {
        int w = this.getWidth();
        // left is half the thumb width and max is the furthest x at which the thumb's right edge
        // still fits, both measured before padding.
        int left = -this.thumbBounds.left;
        int max = w - this.thumbBounds.right;
        int range = w - this.getPaddingLeft() - this.getPaddingRight() - this.thumbBounds.width();
        int t = (int) ev.getX();
        float scale;

        // Example: width 200, no padding and bounds -8..8 give left 8, max 192 and range 184. A
        // touch at x 100 gives (100 - 8) / 184 = 0.5, which is progress 50 of 100. A touch below 8
        // clamps to 0 and one above 192 clamps to 1.
        if (t < getPaddingLeft() + left) {
            scale = 0.0f;
        } else if (t > getPaddingLeft() + max) {
            scale = 1.0f;
        } else {
            scale = (float) (t - getPaddingLeft() - left) / (float) range;
        }

        // The product is truncated toward zero, so the progress equals getMax only when the scale
        // is exactly 1.
        applyProgress((int) (scale * getMax()));
    }

}
