package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.intro.GuideReadPreferencesActivity;
import com.alnedex.hmreader.app.biz.common.ui.intro.IntroActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Takes the started main screen past its splash, to its tabs, the way a user does. On a fresh install that is
 * the first run: agree to the terms, agree in the intro, skip the reading preferences. A later run
 * only waits for the splash to go.
 */
public final class FirstRun {

    /** Real time allowed for the start's server calls (the update check, the config) to end. */
    private static final long WAIT_MILLIS = 15000;

    private FirstRun() {
    }

    public static void accept(MainActivity main) {
        UseClauseDialog clause = waitForTermsOrMain(main);
        if (clause != null) {
            clause.getView().findViewById(R.id.confirm_tv).performClick();
            idle();
            ShadowActivity.IntentForResult intro = takeStarted(main);
            IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro.intent).setup().get();
            introActivity.findViewById(R.id.btn_intro_agree).performClick();
            ShadowActivity.IntentForResult guide = takeStarted(introActivity);
            GuideReadPreferencesActivity guideActivity = Robolectric.buildActivity(GuideReadPreferencesActivity.class, guide.intent).setup().get();
            guideActivity.findViewById(R.id.btn_skip).performClick();
            returnResult(introActivity, guide, guideActivity);
            returnResult(main, intro, introActivity);
        }
        // the tabs come from the tab config, read in the background
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while ((main.splashContainer.getVisibility() != View.GONE || main.tabLayout.getChildCount() == 0)
                && System.currentTimeMillis() < end) {
            step();
        }
    }

    /** The terms dialog once it shows, or null when the splash goes without it. */
    public static UseClauseDialog waitForTermsOrMain(MainActivity main) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("use_clause");
            if (dialog instanceof UseClauseDialog && dialog.getView() != null) {
                return (UseClauseDialog) dialog;
            }
            if (main.splashContainer.getVisibility() == View.GONE) {
                return null;
            }
            step();
        }
        throw new AssertionError("neither the terms nor the main screen came up");
    }

    /** The screen just started for a result, taken off both lists of started screens. */
    public static ShadowActivity.IntentForResult takeStarted(Activity starter) {
        ShadowActivity.IntentForResult started = shadowOf(starter).getNextStartedActivityForResult();
        shadowOf(starter).getNextStartedActivity();
        return started;
    }

    /** Hands a finished screen's result to the screen that started it. */
    public static void returnResult(Activity starter, ShadowActivity.IntentForResult started, Activity finished) {
        shadowOf(starter).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Lets background work (the update check, the server config) land on the main looper. */
    public static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
