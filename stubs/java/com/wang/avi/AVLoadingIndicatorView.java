// Stand-in for AVLoadingIndicatorView (com.wang.avi, the "AVLoadingIndicatorView" library): a
// loading indicator that draws one solid dot and fades in and out. The visibility changes at
// once, so code and tests see VISIBLE or GONE right after the call; only the alpha is animated.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int DEFAULT_SIZE_DP = 40;
    private static final long FADE_DURATION_MS = 300;
    private static final int DOT_COLOR = 0xFF9E9E9E;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indicatorName and indicatorColor attributes are ignored here, unlike the library,
        // which reads them.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(DOT_COLOR);
    }

    /** Visible at once, fading in from transparent. */
    public void smoothToShow() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_DURATION_MS).start();
    }

    /** Gone at once; the alpha still runs down, so the next show starts from transparent. */
    public void smoothToHide() {
        animate().cancel();
        setVisibility(GONE);
        animate().alpha(0f).setDuration(FADE_DURATION_MS).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius > 0) {
            canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mPaint);
        }
    }
}
