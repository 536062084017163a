package controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixdedex.ui.SeekBarHorz;

import java.util.HashSet;

/**
 * Progress, maximum and track drawing of the app's seek bars. The subclass (SeekBarHorz) fills
 * the fields in its constructor and owns the thumb and the listener, which progress updates move
 * and notify.
 */
public class SeekBarBase extends View {
    public Rect trackRect;
    public Rect progressRect;
    public Rect secondaryRect;
    public Rect clipRect;
    public boolean dragging;
    public int startX;
    public int endX;
    public int segmentOffset;
    public int progressValue;
    public int maxValue;
    public Paint drawPaint;
    public Paint maskPaint;
    public HashSet<Drawable> drawables;
    public long uiThreadId;
    public Drawable cachedDrawable;
    public Drawable backgroundDrawable;
    public Drawable progressDrawable;
    public Bitmap startBitmap;
    public Bitmap middleBitmap;
    public Bitmap endBitmap;
    public Bitmap startBitmapPressed;
    public Bitmap middleBitmapPressed;
    public Bitmap endBitmapPressed;

    // Calls nothing overridable: the subclass's fields are set only after this returns.
    public SeekBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMax() {
        return maxValue;
    }

    public synchronized void setMax(int max) {
        maxValue = max;
        invalidate();
    }

    public int getProgress() {
        return progressValue;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /** A change made by the user (touch or key). */
    public void applyProgress(int progress) {
        updateProgress(progress, true);
    }

    /**
     * Stores the progress clamped to 0..max, moves the thumb to it and tells the listener when the
     * value changed.
     */
    public synchronized void updateProgress(int progress, boolean fromUser) {
        int p = Math.max(0, Math.min(progress, maxValue));
        boolean changed = p != progressValue;
        progressValue = p;

        SeekBarHorz bar = (SeekBarHorz) this;
        // The inverse of SeekBarHorz.setProgressFromTouch.
        int range = getWidth() - getPaddingLeft() - getPaddingRight() - bar.thumbBounds.width();
        bar.bitmapOffset = -bar.thumbBounds.left + (maxValue > 0 ? Math.round((float) p / maxValue * range) : 0);

        if (Thread.currentThread().getId() == uiThreadId) {
            invalidate();
        } else {
            postInvalidate();
        }
        if (changed && bar.seekBarChangeListener != null) {
            bar.seekBarChangeListener.onProgressChanged(this, p, fromUser);
        }
    }

    /**
     * The track in three slices (start, stretched middle, end; the pressed set while pressed), then
     * the progress drawable clipped at the progress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        trackRect.set(0, 0, w, h);
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(trackRect);
            backgroundDrawable.draw(canvas);
        }
        boolean pressed = isPressed();
        Bitmap start = pressed && startBitmapPressed != null ? startBitmapPressed : startBitmap;
        Bitmap middle = pressed && middleBitmapPressed != null ? middleBitmapPressed : middleBitmap;
        Bitmap end = pressed && endBitmapPressed != null ? endBitmapPressed : endBitmap;
        if (start != null && middle != null && end != null) {
            int startW = start.getWidth() * h / start.getHeight();
            int endW = end.getWidth() * h / end.getHeight();
            canvas.drawBitmap(start, null, new Rect(0, 0, startW, h), drawPaint);
            canvas.drawBitmap(middle, null, new Rect(startW, 0, w - endW, h), drawPaint);
            canvas.drawBitmap(end, null, new Rect(w - endW, 0, w, h), drawPaint);
        }
        if (progressDrawable != null && maxValue > 0) {
            progressRect.set(0, 0, w, h);
            clipRect.set(0, 0, progressValue * w / maxValue, h);
            canvas.save();
            canvas.clipRect(clipRect);
            progressDrawable.setBounds(progressRect);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }
}
