package com.sembozdemir.viewpagerarrowindicator.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the ViewPagerArrowIndicator library, which is not available here. A frame with a
 * left and a right arrow drawn over its content (usually the ViewPager it wraps in the layout).
 * Once bound, the arrows move the pager one page back or forward, and each is hidden when there
 * is no page on its side.
 */
public class ViewPagerArrowIndicator extends FrameLayout {

    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateArrows();
                }
            };

    public ViewPagerArrowIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Left and right even in RTL layouts, because the pager pages the same way in both.
        leftArrow = addArrow(android.R.drawable.ic_media_previous, "previous",
                Gravity.LEFT | Gravity.CENTER_VERTICAL, -1);
        rightArrow = addArrow(android.R.drawable.ic_media_next, "next",
                Gravity.RIGHT | Gravity.CENTER_VERTICAL, 1);
    }

    private ImageView addArrow(int drawable, String description, int gravity, final int step) {
        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(drawable);
        arrow.setContentDescription(description);
        arrow.setVisibility(INVISIBLE);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
                }
            }
        });
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                gravity));
        return arrow;
    }

    /**
     * Children from the layout are added after the arrows, so the arrows are raised above them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftArrow.bringToFront();
        rightArrow.bringToFront();
    }

    /**
     * Call after the pager has its adapter.
     */
    public void bind(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        updateArrows();
    }

    private void updateArrows() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int current = viewPager.getCurrentItem();
        leftArrow.setVisibility(current > 0 ? VISIBLE : INVISIBLE);
        rightArrow.setVisibility(current < count - 1 ? VISIBLE : INVISIBLE);
    }
}
