/*
 * Stand-in for com.warkiz.widget.IndicatorSeekBar of the IndicatorSeekBar library
 * (com.github.warkiz.widget:indicatorseekbar 2.1.2), which no registry serves. A horizontal
 * seek bar drawn on a View: touches move it, keys do not. Above the thumb it shows the
 * indicator text, the format with ${PROGRESS} replaced by the rounded progress, while the
 * indicator's content view is visible or a touch is in progress.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private static final String FORMAT_PROGRESS = "${PROGRESS}";

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float thumbRadius;
    private final float trackSize;
    private final float indicatorPadding;
    private final Indicator indicator;
    private OnSeekChangeListener seekChangeListener;
    private String indicatorTextFormat;
    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private float lastProgress = 0;
    private boolean hideThumb;
    private boolean touching;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the fixed sizes and colours set here are used. The AttributeSet goes to View, but none
     * of the bar's own attributes are read, unlike the library's IndicatorSeekBar, which takes its
     * range, progress, colours and indicator settings from its isb_ XML attributes.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = dp(7);
        trackSize = dp(2);
        indicatorPadding = dp(4);
        trackPaint.setColor(Color.parseColor("#D7D7D7"));
        trackPaint.setStrokeWidth(trackSize);
        progressPaint.setColor(Color.parseColor("#FF4081"));
        progressPaint.setStrokeWidth(trackSize);
        indicatorPaint.setColor(Color.parseColor("#FF4081"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        indicator = new Indicator(this);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    public void hideThumb(boolean hide) {
        hideThumb = hide;
        invalidate();
    }

    public void setMax(float max) {
        this.max = Math.max(min, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public void setProgress(float progress) {
        lastProgress = this.progress;
        this.progress = Math.min(max, Math.max(min, progress));
        notifySeeking(false);
        invalidate();
    }

    private void notifySeeking(boolean fromUser) {
        if (seekChangeListener != null && Math.round(lastProgress) != Math.round(progress)) {
            // Only progress and fromUser are filled in. The library's SeekParams also reports the
            // seek bar, the float progress, the thumb position and the tick text, which listeners
            // get here as default values.
            SeekParams params = new SeekParams();
            params.progress = Math.round(progress);
            params.fromUser = fromUser;
            seekChangeListener.onSeeking(params);
        }
    }

    private String getIndicatorText() {
        String value = String.valueOf(Math.round(progress));
        if (indicatorTextFormat != null && indicatorTextFormat.contains(FORMAT_PROGRESS)) {
            return indicatorTextFormat.replace(FORMAT_PROGRESS, value);
        }
        return value;
    }

    private float indicatorHeight() {
        return textPaint.getFontSpacing() + 3 * indicatorPadding;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        float fraction = max > min ? (progress - min) / (max - min) : 0;
        return trackLeft() + (trackRight() - trackLeft()) * fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(getPaddingTop() + indicatorHeight() + 2 * thumbRadius + getPaddingBottom());
        int width = Math.round(getPaddingLeft() + 4 * thumbRadius + getPaddingRight());
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits below the room kept for the indicator, centred in what is left.
        float top = getPaddingTop() + indicatorHeight();
        float centerY = top + (getHeight() - getPaddingBottom() - top) / 2;
        float thumbX = thumbX();
        canvas.drawLine(thumbX, centerY, trackRight(), centerY, trackPaint);
        canvas.drawLine(trackLeft(), centerY, thumbX, centerY, progressPaint);
        if (!hideThumb) {
            canvas.drawCircle(thumbX, centerY, thumbRadius, progressPaint);
        }
        if (touching || indicator.getContentView().getVisibility() == View.VISIBLE) {
            String text = getIndicatorText();
            float halfWidth = textPaint.measureText(text) / 2 + 2 * indicatorPadding;
            float centerX = Math.max(halfWidth, Math.min(getWidth() - halfWidth, thumbX));
            float bottom = top - indicatorPadding;
            bubble.set(centerX - halfWidth, bottom - textPaint.getFontSpacing() - 2 * indicatorPadding, centerX + halfWidth, bottom);
            canvas.drawRoundRect(bubble, indicatorPadding, indicatorPadding, indicatorPaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(text, centerX, bubble.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touching = true;
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(this);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0;
        lastProgress = progress;
        progress = min + (max - min) * Math.min(1, Math.max(0, fraction));
        notifySeeking(true);
        invalidate();
    }
}
