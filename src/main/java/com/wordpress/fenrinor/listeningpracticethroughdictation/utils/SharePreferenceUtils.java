/*
 * Keeps the user's listening position, font size, style and first-run marker in separate private
 * SharedPreferences files. initial stores a Context in a static field, and every other method
 * except the two first-run ones reads through it, so initial must run before them. Each method
 * reopens the file it needs and overwrites the shared preferences field, so that field only
 * reflects the last file used. Writes go through commit, which saves before returning.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePreferenceUtils {
    private static final String TAG = "SharePreferenceUtils";
    /**
     * Names of the preference files and keys; the per-chapter unit keys let each chapter keep its
     * own last unit.
     */
    static final String PREFERENCE_SAVE_STATE = "PREFERENCE_SAVE_STATE";
    static final String PREFERENCE_SAVE_FONT_SIZE = "PREFERENCE_SAVE_FONT_SIZE";
    static final String PREFERENCE_STYLE = "PREFERENCE_STYLE";
    static final String PROPERTIES_INT_CHAPTER = "PROPERTIES_INT_CHAPTER";
    static final String PROPERTIES_INT_UNIT_1 = "PROPERTIES_INT_UNIT_1";
    static final String PROPERTIES_INT_UNIT_2 = "PROPERTIES_INT_UNIT_2";
    static final String PROPERTIES_INT_UNIT_3 = "PROPERTIES_INT_UNIT_3";
    static final String PROPERTIES_INT_UNIT_4 = "PROPERTIES_INT_UNIT_4";
    static final String PROPERTIES_INT_FONT_SIZE = "PROPERTIES_INT_FONT_SIZE";
    static final String PROPERTIES_STYLE_WHITE = "PROPERTIES_STYLE_WHITE";
    private static SharedPreferences preferences = null;
    /**
     * Set only by initial; the state, font and style methods fail on this null context if called
     * before it.
     */
    private static Context context = null;
    /**
     * Name of the first-run file; its key PAR_FIRST_RUN_APP is also the value written as the
     * marker.
     */
    private static final String FIRST_RUN_APP = "FIRST_RUN_APP";
    private static final String PAR_FIRST_RUN_APP = "PAR_FIRST_RUN_APP";

    /**
     * This method initial the preference file
     */
    public static void initial(Context cont) {
        context = cont;
        preferences = context.getSharedPreferences(PREFERENCE_SAVE_STATE, Activity.MODE_PRIVATE);
        Log.i(TAG, "initial");
    }

    /**
     * This method store the chapter and unit state
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveState(int chapter, int unit) {
        // chapter is one-based here; a unit of Integer.MAX_VALUE updates only the chapter and
        // keeps that chapter's saved unit, and a chapter outside 1 to 4 stores only the chapter
        // key.
        preferences = context.getSharedPreferences(PREFERENCE_SAVE_STATE, Activity.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(PROPERTIES_INT_CHAPTER, chapter);
        if (unit != Integer.MAX_VALUE) {
            switch (chapter) {
            case 1:
                editor.putInt(PROPERTIES_INT_UNIT_1, unit);
                break;
            case 2:
                editor.putInt(PROPERTIES_INT_UNIT_2, unit);
                break;
            case 3:
                editor.putInt(PROPERTIES_INT_UNIT_3, unit);
                break;
            case 4:
                editor.putInt(PROPERTIES_INT_UNIT_4, unit);
                break;
            default:
                break;
            }
        }
        editor.commit();
        Log.i(TAG, "saveState: chapter: " + chapter + ", unit: " + unit);
    }

    /**
     * This method return the previous listening state
     */
    public static int[] getState() {
        // Defaults to chapter 1, unit 0; after saveState(2, 5) then saveState(3,
        // Integer.MAX_VALUE) this returns 3 with chapter 3's stored unit or 0, and a chapter
        // outside 1 to 4 returns unit 0 from the array default.
        preferences = context.getSharedPreferences(PREFERENCE_SAVE_STATE, Activity.MODE_PRIVATE);
        int[] previousState = new int[2];
        previousState[0] = preferences.getInt(PROPERTIES_INT_CHAPTER, 1);
        switch (previousState[0]) {
        case 1:
            previousState[1] = preferences.getInt(PROPERTIES_INT_UNIT_1, 0);
            break;
        case 2:
            previousState[1] = preferences.getInt(PROPERTIES_INT_UNIT_2, 0);
            break;
        case 3:
            previousState[1] = preferences.getInt(PROPERTIES_INT_UNIT_3, 0);
            break;
        case 4:
            previousState[1] = preferences.getInt(PROPERTIES_INT_UNIT_4, 0);
            break;
        default:
            break;
        }
        Log.i(TAG, "previousState[0]: " + previousState[0] +
                            ", previousState[1]: " + previousState[1]);
        return previousState;
    }

    /**
     * This method store the font size
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveFontSize(int sp) {
        // Font size uses its own file, separate from the listening state, so clearState leaves it
        // alone.
        preferences = context.getSharedPreferences(PREFERENCE_SAVE_FONT_SIZE,
                Activity.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(PROPERTIES_INT_FONT_SIZE, sp);
        editor.commit();
        Log.i(TAG, "saveFontSize: " + sp);
    }

    /**
     * This method return the stored font size
     */
    public static int getFontSize() {
        preferences = context.getSharedPreferences(PREFERENCE_SAVE_FONT_SIZE,
                Activity.MODE_PRIVATE);
        // Returns 0 when no size has been saved; the value is read twice, once for the log line.
        Log.i(TAG, "getFontSize: " + preferences.getInt(PROPERTIES_INT_FONT_SIZE, 0));
        return preferences.getInt(PROPERTIES_INT_FONT_SIZE, 0);
    }

    /**
     * This method store the style
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveStyleWhite(boolean isWhite) {
        // Style lives in a third file under a single boolean key.
        preferences = context.getSharedPreferences(PREFERENCE_STYLE, Activity.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(PROPERTIES_STYLE_WHITE, isWhite);
        editor.commit();
    }

    /**
     * This method load and return the style
     */
    public static boolean getStyleWhite() {
        preferences = context.getSharedPreferences(PREFERENCE_STYLE, Activity.MODE_PRIVATE);
        // Defaults to false when nothing was saved.
        return preferences.getBoolean(SharePreferenceUtils.PROPERTIES_STYLE_WHITE,
                false);
    }

    /**
     * This method check if it's the first time to run app
     * 
     * @param context
     *            the context of the activity
     * @return true if it is the first time to use app , else return false.
     */
    public static boolean isFirstRunApp(Context context) {
        // Uses the Context passed in rather than the static one, so it works before initial; it
        // reports a first run until saveFirstRunApp has stored the marker, which is compared
        // case-insensitively.
        preferences = context.getSharedPreferences(SharePreferenceUtils.FIRST_RUN_APP,
                Activity.MODE_PRIVATE);
        return !preferences.getString(PAR_FIRST_RUN_APP, "")
                .equalsIgnoreCase(PAR_FIRST_RUN_APP);
    }

    /**
     * This method record the first time to run
     * 
     * @param context
     *            the context of the activity
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveFirstRunApp(Context context) {
        preferences = context.getSharedPreferences(
                SharePreferenceUtils.FIRST_RUN_APP, Activity.MODE_PRIVATE);
        Editor sEditor = preferences.edit();
        // The marker value equals its key, which is exactly what isFirstRunApp looks for.
        sEditor.putString(PAR_FIRST_RUN_APP, PAR_FIRST_RUN_APP);
        sEditor.commit();
    }

    /**
     * This method clear the saved listening state
     */
    public void clearState() {
        // Instance method, unlike the rest, so it needs an object; it empties only the state file,
        // leaving font size, style and the first-run marker in place.
        preferences = context.getSharedPreferences(PREFERENCE_SAVE_STATE, Activity.MODE_PRIVATE);
        preferences.edit().clear().commit();
        Log.i(TAG, "clearState");
    }
}
