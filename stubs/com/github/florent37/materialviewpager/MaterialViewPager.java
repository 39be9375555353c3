/*
 * Stand-in for the material view pager library (not served here): a toolbar, a header showing
 * the current page's HeaderDesign colour and picture, a title strip with one tab per page title,
 * and the ViewPager itself, stacked top to bottom.
 */
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.materialviewpager.header.HeaderDesign;

/**
 * Unlike the library's view, whose header and tab strip collapse as a page's list scrolls and
 * which takes its sizes from its own XML attributes, this one keeps the toolbar, header and strip
 * at fixed heights and reads none of those attributes.
 */
public class MaterialViewPager extends LinearLayout {

    /** One id for every instance, as the library's layout gives its pager, so pages come back on a recreate. */
    private static final int PAGER_ID = generateViewId();

    private final Toolbar toolbar;
    private final FrameLayout header;
    private final ImageView headerImage;
    private final TitleStrip titleStrip;
    private final ViewPager viewPager;
    private Listener listener;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Context dark = new ContextThemeWrapper(context, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        toolbar = new Toolbar(dark);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)) {
            toolbar.setBackgroundColor(value.data);
        }
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));

        header = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(headerImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(96)));

        titleStrip = new TitleStrip(context);
        addView(titleStrip, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));

        viewPager = new ViewPager(context);
        viewPager.setId(PAGER_ID);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeader(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The library returns a PagerSlidingTabStrip here, not this TitleStrip class.
     */
    public TitleStrip getPagerTitleStrip() {
        return titleStrip;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
        showHeader(viewPager.getCurrentItem());
    }

    private void showHeader(int page) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (listener == null || adapter == null || page >= adapter.getCount())
            return;
        HeaderDesign design = listener.getHeaderDesign(page);
        // The header switches colour and picture at once here, where the library fades from the
        // old page's design to the new one.
        header.setBackgroundColor(ContextCompat.getColor(getContext(), design.getColorRes()));
        headerImage.setImageDrawable(design.getDrawable());
    }

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    /**
     * One tab per page title of the ViewPager it follows; a tap shows that page, and the tab of
     * the page shown is bold.
     */
    public static class TitleStrip extends LinearLayout {

        private ViewPager pager;
        private int textColor = Color.WHITE;

        TitleStrip(Context context) {
            super(context);
        }

        public void setViewPager(ViewPager pager) {
            this.pager = pager;
            removeAllViews();
            PagerAdapter adapter = pager.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                final int page = i;
                TextView tab = new TextView(getContext());
                tab.setText(adapter.getPageTitle(i));
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine(true);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tab.setOnClickListener(v -> pager.setCurrentItem(page));
                addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showSelected();
                }
            });
            showSelected();
        }

        public void setTextColor(int color) {
            textColor = color;
            showSelected();
        }

        private void showSelected() {
            for (int i = 0; i < getChildCount(); i++) {
                TextView tab = (TextView) getChildAt(i);
                boolean selected = pager != null && pager.getCurrentItem() == i;
                tab.setTextColor(textColor);
                tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                tab.setAlpha(selected ? 1f : 0.7f);
            }
        }
    }
}
