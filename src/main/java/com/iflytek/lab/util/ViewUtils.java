package com.iflytek.lab.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ViewUtils {

    /**
     * The view drawn into a new bitmap of its size; null while it has no size.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A pager inside an open drawer: a swipe may close the drawer only while the pager shows its
     * first page; on later pages the drawer is held open so the swipe turns the page.
     */
    public static void solveEventConflictBetweenDrawerLayoutAndViewPager(final DrawerLayout drawerLayout,
                                                                          final View drawerView, ViewPager viewPager) {
        if (drawerLayout == null || drawerView == null || viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!drawerLayout.isDrawerOpen(drawerView)) {
                    return;
                }
                drawerLayout.setDrawerLockMode(position == 0 ? DrawerLayout.LOCK_MODE_UNLOCKED
                        : DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawerView);
            }
        });
    }
}
