/*
 * Checks SharePreferenceUtils and the app's Log wrapper under Robolectric. The saved reading state
 * keeps a page per chapter, and the font size and white style read back as saved. The first-run
 * flag flips once it is saved. Log writes to the Android log only after setDebugale has seen a
 * debuggable application.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void preferencesKeepAPagePerChapterFontStyleAndFirstRun() {
        SharePreferenceUtils.initial(RuntimeEnvironment.getApplication());
        // With nothing saved yet, the state reads as chapter 1, page 0.
        assertArrayEquals(new int[] { 1, 0 }, SharePreferenceUtils.getState());
        SharePreferenceUtils.saveState(2, 7);
        SharePreferenceUtils.saveState(1, 3);
        // getState returns the chapter saved last with its page, while chapter 2 keeps its page 7
        // in the background.
        assertArrayEquals(new int[] { 1, 3 }, SharePreferenceUtils.getState());
        // Integer.MAX_VALUE switches the chapter and keeps its page
        SharePreferenceUtils.saveState(2, Integer.MAX_VALUE);
        assertArrayEquals(new int[] { 2, 7 }, SharePreferenceUtils.getState());
        new SharePreferenceUtils().clearState();
        assertArrayEquals(new int[] { 1, 0 }, SharePreferenceUtils.getState());

        // An unsaved font size reads 0, and the white style reads false.
        assertEquals(0, SharePreferenceUtils.getFontSize());
        SharePreferenceUtils.saveFontSize(20);
        assertEquals(20, SharePreferenceUtils.getFontSize());
        assertFalse(SharePreferenceUtils.getStyleWhite());
        SharePreferenceUtils.saveStyleWhite(true);
        assertTrue(SharePreferenceUtils.getStyleWhite());

        assertTrue(SharePreferenceUtils.isFirstRunApp(RuntimeEnvironment.getApplication()));
        SharePreferenceUtils.saveFirstRunApp(RuntimeEnvironment.getApplication());
        assertFalse(SharePreferenceUtils.isFirstRunApp(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logPrintsOnlyInADebuggableBuild() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Clearing FLAG_DEBUGGABLE makes setDebugale treat the app as a release build, after which
        // e and trace add no log entries.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Log.setDebugale(activity);
        int logged = ShadowLog.getLogs().size();
        Log.e("release", "hidden");
        Log.trace("hidden");
        assertEquals(logged, ShadowLog.getLogs().size());

        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Log.setDebugale(activity);
        // A null message is logged as an empty string.
        Log.i("debug", null);
        assertEquals("", ShadowLog.getLogsForTag("debug").get(0).msg);
        Log.trace("traced");
        // trace's message ends with "() : " followed by the given text.
        assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg.endsWith("() : traced"));
    }
}
