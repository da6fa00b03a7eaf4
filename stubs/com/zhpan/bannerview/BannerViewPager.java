package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Stand-in for the BannerViewPager library's pager: a ViewPager2 that pages through the data
 * given to {@link #create}, with an {@link IndicatorView} following the current page.
 * Only the calls the app makes: indicator, indicator colours, adapter, lifecycle, pages kept off
 * screen, data, current item.
 */
public class BannerViewPager<T> extends FrameLayout {
    private final ViewPager2 pager;
    private BaseBannerAdapter<T> adapter;
    private IndicatorView indicator;
    private Lifecycle lifecycle;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (indicator != null) indicator.setCurrentPosition(position);
        }
    };

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            pager.unregisterOnPageChangeCallback(pageCallback);
            owner.getLifecycle().removeObserver(this);
        }
    };

    public BannerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public BannerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(pageCallback);
    }

    /** Sets the indicator that follows the pages. */
    public BannerViewPager<T> setIndicatorView(IndicatorView indicatorView) {
        indicator = indicatorView;
        if (adapter != null) indicator.setPageSize(adapter.getItemCount());
        return this;
    }

    /** Indicator colours: other pages, current page. */
    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        if (indicator != null) indicator.setSliderColor(normalColor, checkedColor);
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> pageAdapter) {
        adapter = pageAdapter;
        pager.setAdapter(pageAdapter);
        return this;
    }

    /** Ties the pager to a lifecycle: it lets go of its page listener when that ends. */
    public BannerViewPager<T> setLifecycleRegistry(Lifecycle value) {
        if (lifecycle != null) lifecycle.removeObserver(lifecycleObserver);
        lifecycle = value;
        value.addObserver(lifecycleObserver);
        return this;
    }

    /** How many pages on each side are kept built off screen. */
    public BannerViewPager<T> setOffScreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(Math.max(1, limit));
        return this;
    }

    /** Shows these pages from the first. */
    public void create(List<? extends T> data) {
        if (adapter == null) throw new IllegalStateException("set an adapter before the data");
        adapter.setData(data);
        pager.setCurrentItem(0, false);
        if (indicator != null) {
            indicator.setPageSize(adapter.getItemCount());
            indicator.setCurrentPosition(0);
        }
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }
}
