package com.evnedex.globaltourism.TKD1610.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip with one tab per page of a ViewPager, labelled with the adapter's page
 * titles. Tapping a tab selects its page; a bar under the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the indicator bar under the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width when its tabs are narrower than the screen.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // HorizontalScrollView takes a single child, so every tab goes inside this strip.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Tabs share the width equally; takes effect for tabs made by a later setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * The listener gets every page change of the pager given to setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set before.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so calling again rebuilds rather than appends.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // A null pager leaves the strip empty.
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new PageListener());

        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(mTabClickListener);
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab the same share of the strip.
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Marks the pager's current page without waiting for a page event.
        selectTab(viewPager.getCurrentItem(), 0f);
    }

    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The child index is the page index, because tabs are added in page order and the
            // strip holds nothing else.
            mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
        }
    };

    /**
     * Moves the indicator to the tab at position, offset towards the next one while the pager
     * scrolls, marks that tab selected and scrolls the strip to keep it in view.
     */
    private void selectTab(int position, float offset) {
        mTabStrip.mPosition = position;
        mTabStrip.mOffset = offset;
        mTabStrip.invalidate();
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, moved along by the scroll offset; e.g. left 300, width 100, offset
            // 0.5, view width 400 gives 300 + 50 - 150 = 200. HorizontalScrollView clamps the
            // value to its scroll range.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left while scrolling and positionOffset runs from 0 to 1
            // towards the next.
            selectTab(position, positionOffset);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting a page snaps the indicator fully onto it.
            selectTab(position, 0f);
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the indicator bar under the selected tab.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mThickness;
        private TabColorizer mColorizer;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the bar is never drawn.
            setWillNotDraw(false);
            // 3 dp in pixels.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            // Slides both edges towards the next tab; e.g. left 0, next left 100, offset 0.25
            // gives left 25.
            if (mOffset > 0f && next != null) {
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            // The colorizer is asked for the left tab while scrolling; without one a fixed colour
            // is used.
            mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mPosition) : 0xFF33B5E5);
            // The bar sits along the bottom edge, mThickness pixels tall.
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
