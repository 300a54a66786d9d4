/*
 * In both constructors, the Scroller is swapped right after ViewPager is built. Reflection reads
 * ViewPager's static sInterpolator and writes a DurationScroller into mScroller. If either field
 * cannot be found or set, the exception is printed and scroller stays null, so
 * setScrollDurationFactor does nothing and paging keeps its normal speed. Each page scroll passes
 * its duration through DurationScroller.startScroll, which multiplies it by factor.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page scroll lasts setScrollDurationFactor times as long as usual. ViewPager
 * keeps its Scroller in a private field, so a slower one is put in its place.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private DurationScroller scroller;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        replaceScroller();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    private void replaceScroller() {
        try {
            // ViewPager's own interpolator is reused, so only the duration changes and the easing
            // curve stays the same.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double factor) {
        // scroller is null when the swap failed, and then the factor is ignored.
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    private static class DurationScroller extends Scroller {
        /**
         * 1 keeps the normal duration until setScrollDurationFactor changes it.
         */
        private double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The product is cut down to an int: 250 × 1.5 gives 375, and 333 × 0.5 = 166.5 gives
            // 166.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
