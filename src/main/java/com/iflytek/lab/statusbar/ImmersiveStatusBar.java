package com.iflytek.lab.statusbar;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styles of the app's screens.
 */
public class ImmersiveStatusBar {

    /** How much black is mixed into a bar that needs dark icons the system can't draw. */
    private static final float DIM = 0.2f;

    /**
     * Sets the status bar of the window.
     *
     * @param statusBarView  a view of status bar height at the top of the layout that carries the
     *                       bar colour while the content runs under the bar; null to colour the
     *                       bar itself
     * @param color          the bar colour
     * @param darkIcons      dark icons on the bar (for light colours), Android 6+
     * @param dimIfNoDarkIcons below Android 6, where icons stay white, darken the colour a little
     *                       so they stay readable
     * @param immersive      lay the content out under the status bar
     * @param sticky         while hidden, a swipe shows the bar for a moment only
     * @param hidden         hide the status bar
     */
    public static void setStatusBarStyle(Window window, View statusBarView, int color, boolean darkIcons,
                                         boolean dimIfNoDarkIcons, boolean immersive, boolean sticky, boolean hidden) {
        if (window == null) {
            return;
        }
        int barColor = color;
        if (darkIcons && dimIfNoDarkIcons && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            barColor = dim(color);
        }

        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        if (immersive) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (hidden) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (sticky) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        decor.setSystemUiVisibility(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarView != null && immersive ? Color.TRANSPARENT : barColor);
        } else if (immersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(barColor);
        }
    }

    private static int dim(int color) {
        int r = (int) (Color.red(color) * (1 - DIM));
        int g = (int) (Color.green(color) * (1 - DIM));
        int b = (int) (Color.blue(color) * (1 - DIM));
        int alpha = Math.max(Color.alpha(color), (int) (255 * DIM));
        return Color.argb(alpha, r, g, b);
    }
}
