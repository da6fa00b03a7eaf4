/*
 * Dots here are a fixed 8dp, spaced one dot apart, and the checked dot jumps to the new page. In
 * the BannerViewPager library, the indicator's slider width, gap and style can be set, and the
 * slider can move as the pages scroll.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the BannerViewPager library's indicator view: a row of dots, the current page's
 * in the checked colour.
 */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageSize;
    private int current;
    private int normalColor = Color.GRAY;
    private int checkedColor = Color.WHITE;

    public IndicatorView(@NonNull Context context) {
        this(context, null);
    }

    public IndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSize(int size) {
        pageSize = size;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        current = position;
        invalidate();
    }

    public int getCurrentPosition() {
        return current;
    }

    public void setSliderColor(int normal, int checked) {
        normalColor = normal;
        checkedColor = checked;
        invalidate();
    }

    private float dotSize() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dot = dotSize();
        int width = (int) (pageSize <= 0 ? 0 : dot * (2 * pageSize - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) dot + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        float dot = dotSize();
        float radius = dot / 2;
        float left = (getWidth() - dot * (2 * pageSize - 1)) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageSize; i++) {
            paint.setColor(i == current ? checkedColor : normalColor);
            canvas.drawCircle(left + i * 2 * dot + radius, cy, radius, paint);
        }
    }
}
