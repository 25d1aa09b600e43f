/*
 * Shows a first-run guide as a ViewPager of pageCount pages, all inflated from one layout, with a
 * button on each page that calls openNextScreen through GuideButtonListener. onCreate loads the
 * default preferences and the optional "source" extra before initView builds the pages.
 * initListener then attaches the page-change and touch listeners. Leaving the guide the normal way
 * stores isFirstStartApp as false, and SplashActivity's handler reads that key to decide whether
 * to send the user here.
 */
package com.cyvaza.date.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.date.R;
import com.cyvaza.date.BaseActivity;
import com.cyvaza.date.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private SharedPreferences prefs;
    List<View>      pages;
    ViewPager       viewPager;
    private String  source;
    /**
     * Number of identical pages inflated in initView, so it is also the number of pages the pager
     * holds.
     */
    private int     pageCount        = 4;
    int             currentPage      = 0;
    int             selectedIndex    = 0;
    boolean         pageScrolled     = false;
    boolean         pageSelected     = false;
    private Button skipButton;

    final void openNextScreen() {
        // When opened with source "cyvaza", the guide just closes and leaves isFirstStartApp
        // untouched.
        if ((StringUtils.isNotEmpty(this.source))
                && (this.source.equals("cyvaza"))) {
            finishSlideLeft();
        } else {
            // commit() writes synchronously, so isFirstStartApp is already stored as false when
            // MainTab starts.
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putBoolean("isFirstStartApp", false);
            edit.commit();
            Intent itt = new Intent(this, MainTab.class);
            startActivitySlideLeft(itt);
            finishSlideLeft();
        }
    }

    @Override
    protected void initView() {
        viewPager = ((ViewPager) findViewById(R.id.splash_guide_viewpager));
        pages = new ArrayList();
        for (int i = 0; i < pageCount; i++) {
            View localView = View.inflate(this,
                    R.layout.item_splash_guide_viewpager, null);
            // skipButton ends up holding the last page's button, but every page's button gets its
            // own listener before the view is added.
            this.skipButton = ((Button) localView
                    .findViewById(R.id.item_splash_guide_btn));
            this.skipButton.setOnClickListener(new GuideButtonListener(this));
            pages.add(localView);
        }
        // The adapter is set only after the loop, so it sees the complete page list from the
        // start.
        viewPager.setAdapter(new GuidePagerAdapter(this));
    }

    @Override
    protected void initListener() {
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
        viewPager.setOnTouchListener(new GuideTouchListener(this));
    }

    /**
     * Overridden without calling super, so the back key does nothing while the guide is shown.
     */
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_guide);
        this.prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The extra is null when the launching intent did not set it; openNextScreen checks it
        // with StringUtils.isNotEmpty before comparing.
        this.source = getIntent().getStringExtra("source");
        initView();
        initListener();
    }

    protected void onDestroy() {
        if (viewPager != null) {
            // Pager and page list are released here, and each page's rl_background loses its
            // background resource before the list is emptied.
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (pages != null) {
            for (View localView : pages) {
                localView.findViewById(R.id.rl_background)
                        .setBackgroundResource(0);
            }
            pages.clear();
            pages = null;
        }
        System.gc();
        super.onDestroy();
    }
}
