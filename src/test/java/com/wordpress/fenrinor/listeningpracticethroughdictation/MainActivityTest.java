/*
 * Drives MainActivity under Robolectric through what a user sees: the unit pager, drawer, unit
 * chooser, chapter pages, zoom, theme, downloads, playback, ads and the network watch. start()
 * keeps the built activity in a static field, which the static helpers idle(), page() and title()
 * read. idle() advances the main looper in frame-sized steps and draws the window, so scrolls and
 * drawer slides finish before a check. Saved preferences outlive controller destroy, so a second
 * start() reads what the first one stored.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.SharePreferenceUtils;

import filehost.FileHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    static MainActivity activity;

    @Before
    public void setUp() {
        // A new MediaPlayer in the static field means each test starts with a player that has not
        // been set to playing or looping earlier.
        MainActivity.sMpPlayAudio = new MediaPlayer();
    }

    void start() {
        // setup() runs create, start, postCreate, resume and visible, so the window has its layout
        // before idle() draws it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Lets a second of frames pass; drawing them runs the pager's and drawer's scrolling. */
    static void idle() {
        // One pixel is enough because the drawing only has to run the views' scroll updates, and
        // its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the looper by 960 ms, which gives setCurrentItem's smooth
        // scroll and the drawer slide time to end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The page the pager shows now. */
    static View page() {
        ViewPager pager = MainActivity.sVpPager;
        // ViewPager also keeps neighbouring pages as children, so the shown page is the one whose
        // left edge equals scrollX; with 480 px pages and no margin, index 2 sits at left 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    static TextView pageView(int id) {
        // Searching only the shown page matters because cached neighbouring pages hold views with
        // the same ids.
        return page().findViewById(id);
    }

    static String title() {
        return pageView(R.id.tv_content_title).getText().toString();
    }

    static void turnTo(int index) {
        MainActivity.sVpPager.setCurrentItem(index);
        idle();
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void startShowsSavedPageAndAdsInFreeBuild() {
        // Preferences are initialised before start so that saveState can store chapter 3 at page
        // index 12, which shows as Unit 13 because units count from 1.
        SharePreferenceUtils.initial(RuntimeEnvironment.getApplication());
        SharePreferenceUtils.saveState(3, 12);
        start();
        assertTrue(LRApplication.isAppFree);
        assertEquals(12, MainActivity.sVpPager.getCurrentItem());
        assertEquals("Unit 13 Meetings 3", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // InterstitialAd logs "shown ad" with its unit id on show(), so the first entry under that
        // tag shows that a full-screen ad was shown at start.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("full-screen-ad-unit"));
    }

    @Test
    public void pagesShowUnitsWithSectionsOnEveryFifth() {
        start();
        assertEquals(40, MainActivity.sVpPager.getAdapter().getCount());
        assertEquals("Chapter 1, Part 1: Daily Life - Morning", pageView(R.id.tv_content_section).getText().toString());
        assertEquals("Unit 1 Morning 1", title());
        assertTrue(pageView(R.id.tv_content_text).getText().toString().startsWith("Emma reads in the kitchen"));
        turnTo(1);
        assertEquals("Unit 2 Morning 2", title());
        // A section heading shows only on the first unit of each block of five (pages 0, 5, 10 and
        // so on). Page 1 hides it with GONE, not INVISIBLE, so it takes no space.
        assertEquals(View.GONE, pageView(R.id.tv_content_section).getVisibility());
        turnTo(5);
        assertEquals(View.VISIBLE, pageView(R.id.tv_content_section).getVisibility());
        assertEquals("Chapter 1, Part 2: Daily Life - Cooking", pageView(R.id.tv_content_section).getText().toString());
    }

    @Test
    public void menuOpensAndClosesDrawer() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View menu = activity.findViewById(R.id.sv_drawer);
        click(R.id.btn_menu);
        assertTrue(drawer.isDrawerOpen(menu));
        click(R.id.btn_menu);
        assertFalse(drawer.isDrawerOpen(menu));
    }

    @Test
    public void chooseUnitJumpsToIt() {
        start();
        click(R.id.btn_choose_unit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser offers the first unit of every ten plus the last unit: 1, 11, 21, 31 and 40.
        // Item 3 is "31", which lands on page index 30.
        assertArrayEquals(new CharSequence[] { "1", "11", "21", "31", "40" }, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(3);
        idle();
        assertEquals(30, MainActivity.sVpPager.getCurrentItem());
        assertEquals("Unit 31 Weather 1", title());
    }

    @Test
    public void chaptersKeepTheirPagesAcrossSwitchesAndRestarts() {
        start();
        // Chapter 1 is left at index 4 and chapter 2 at index 7, and each chapter reopens at its
        // own page, Unit 5 and Unit 8 respectively.
        turnTo(4);
        click(R.id.btn_section_2);
        assertEquals("Unit 1 Trains 1", title());
        turnTo(7);
        click(R.id.btn_section_1);
        assertEquals("Unit 5 Morning 5", title());
        click(R.id.btn_section_2);
        assertEquals("Unit 8 Flights 3", title());
        // pause, stop and destroy end this activity, so the next start() has to read the last
        // chapter and page from preferences.
        controller.pause().stop().destroy();
        start();
        assertEquals("Unit 8 Flights 3", title());
    }

    @Test
    public void zoomChangesFontSizeByTwoAndKeepsIt() {
        start();
        int size = SharePreferenceUtils.getFontSize();
        // A positive value shows that the first start stored a font size, since a size that was
        // never saved reads 0.
        assertTrue(size > 0);
        click(R.id.btn_zoom_in);
        // Each zoom click moves the size by 2, so zooming in once and out twice leaves size - 2,
        // which the next start applies to the page text.
        assertEquals(size + 2, SharePreferenceUtils.getFontSize());
        // getTextSize returns pixels, and the check expects the saved size to appear as that exact
        // pixel value.
        assertEquals(size + 2, pageView(R.id.tv_content_text).getTextSize(), 0.01);
        click(R.id.btn_zoom_out);
        click(R.id.btn_zoom_out);
        controller.pause().stop().destroy();
        start();
        assertEquals(size - 2, pageView(R.id.tv_content_text).getTextSize(), 0.01);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void firstStartKeepsTheDefaultTextSizeOnDenseScreens() {
        start();
        // The expected value is the default size of a fresh TextView on the same activity, so on
        // an xhdpi screen the first start must leave the text size unchanged.
        assertEquals(new TextView(activity).getTextSize(), pageView(R.id.tv_content_text).getTextSize(), 0.01);
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void themeSwitchesBetweenDarkAndRestEyesAndIsKept() {
        start();
        int dark = activity.getResources().getColor(R.color.black_lighter);
        int light = activity.getResources().getColor(R.color.background_rest_eyes_2);
        // Dark, with a black_lighter top bar, is the default. One switch gives the top bar, page
        // box and text the rest-eyes colors, and the choice survives a restart.
        assertEquals(dark, background(activity.findViewById(R.id.ll_main_top)));
        click(R.id.btn_switch_theme);
        assertEquals(light, background(activity.findViewById(R.id.ll_main_top)));
        assertEquals(light, background(page().findViewById(R.id.ll_content_box)));
        assertEquals(activity.getResources().getColor(R.color.text_rest_eyes_2),
                pageView(R.id.tv_content_text).getCurrentTextColor());
        controller.pause().stop().destroy();
        start();
        assertEquals(light, background(activity.findViewById(R.id.ll_main_top)));
    }

    @Test
    public void downloadFetchesFilesFromTheFileHost() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        // The app is expected to request these two ids for chapter 1 unit 01 and chapter 4 unit
        // 40; their distinct bytes tell the two saved files apart.
        Files.write(new File(served, "0B_ZdbU7i6Mo6c19IRU9FRHROeVE").toPath(), new byte[] { 1, 2, 3 });
        Files.write(new File(served, "0B_ZdbU7i6Mo6WERYN2g2WXRhQjA").toPath(), new byte[] { 4, 5 });
        HttpServer host = FileHost.start(0, served);
        // The lptd.urlPrefix property sends the app's download requests to this local server,
        // whose port the system chose because port 0 was passed.
        System.setProperty("lptd.urlPrefix", "http://127.0.0.1:" + host.getAddress().getPort() + "/uc?id=");
        try {
            start();
            click(R.id.btn_download_files);
            View box = activity.findViewById(R.id.ll_download_box);
            assertEquals(View.VISIBLE, box.getVisibility());
            // Polls at most 600 times with a 100 ms sleep each, about 60 s in all; sleeping lets
            // work outside the main looper progress, and idle() delivers its view updates.
            for (int i = 0; i < 600 && box.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(100);
                idle();
            }
            assertEquals(View.GONE, box.getVisibility());
            // 160 is 4 chapters of 40 units. Every file is counted even though the host has only
            // two, and a 404 leaves no file behind.
            assertEquals("Downloaded 160/160 files",
                    ((TextView) activity.findViewById(R.id.tv_downloaded_file)).getText().toString());
            String root = Environment.getExternalStorageDirectory() + "/EnglishListening/LPTD/";
            assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(root
                    + "ListeningPracticeThroughDictation_1/ListeningPracticeThroughDictation_1-01.mp3").toPath()));
            assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(new File(root
                    + "ListeningPracticeThroughDictation_4/ListeningPracticeThroughDictation_4-40.mp3").toPath()));
            assertFalse(new File(root + "ListeningPracticeThroughDictation_1/ListeningPracticeThroughDictation_1-02.mp3").exists());
        } finally {
            System.clearProperty("lptd.urlPrefix");
            host.stop(0);
        }
    }

    @Test
    public void offlineDownloadShowsNetworkDialogWhoseButtonsOpenSettings() {
        start();
        // With no active network, the download button opens the network error dialog instead of
        // the download box.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        click(R.id.btn_download_files);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_error_title), shadowOf(dialog).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_download_box).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("com.android.phone.NetworkSetting",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_download_files);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    String addAudioFile(int chapter, int unit) throws Exception {
        // Mirrors where the app looks for audio, with the unit padded to two digits, so (1, 1)
        // ends in ListeningPracticeThroughDictation_1/ListeningPracticeThroughDictation_1-01.mp3.
        File file = new File(String.format("%s/EnglishListening/LPTD/ListeningPracticeThroughDictation_%d/ListeningPracticeThroughDictation_%d-%02d.mp3",
                Environment.getExternalStorageDirectory(), chapter, chapter, unit));
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The file stays empty; registering it as 60 000 ms long with no preparation delay lets
        // the shadow player prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file.getPath();
    }

    int icon() {
        // Returns the resource id of the button's current drawable, which tells the play icon from
        // the pause icon.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPausesResumesAndPageTurnPauses() throws Exception {
        addAudioFile(1, 1);
        String second = addAudioFile(2, 1);
        start();
        click(R.id.btn_play_pause);
        assertTrue(MainActivity.sMpPlayAudio.isPlaying());
        assertTrue(MainActivity.sMpPlayAudio.isLooping());
        assertEquals(R.drawable.ic_menu_pause_audio, icon());
        click(R.id.btn_play_pause);
        assertFalse(MainActivity.sMpPlayAudio.isPlaying());
        assertEquals(R.drawable.ic_menu_play_audio, icon());
        click(R.id.btn_play_pause);
        assertTrue(MainActivity.sMpPlayAudio.isPlaying());
        turnTo(1);
        assertFalse(MainActivity.sMpPlayAudio.isPlaying());
        assertEquals(R.drawable.ic_menu_play_audio, icon());
        turnTo(0);
        click(R.id.btn_section_2);
        click(R.id.btn_play_pause);
        assertEquals(DataSource.toDataSource(second), shadowOf(MainActivity.sMpPlayAudio).getDataSource());
    }

    @Test
    public void missingAudioFileIsToldAndNothingPlaysUntilDownloaded() throws Exception {
        start();
        click(R.id.btn_play_pause);
        // With no audio file, play shows a toast naming the 1-based unit and stays paused; once
        // the file exists, the same click plays.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Application can't find audio file for unit 1."));
        assertFalse(MainActivity.sMpPlayAudio.isPlaying());
        assertEquals(R.drawable.ic_menu_play_audio, icon());
        addAudioFile(1, 1);
        click(R.id.btn_play_pause);
        assertTrue(MainActivity.sMpPlayAudio.isPlaying());
    }

    @Test
    public void helpOpensThePageInABrowser() {
        start();
        click(R.id.btn_help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://help.example/listening-practice-through-dictation/", intent.getDataString());
    }

    @Test
    public void backInFreeBuildShowsAnAdAndStays() {
        start();
        // Clearing the log drops the entry from the ad shown at start, so exactly one entry means
        // that back showed one ad.
        ShadowLog.clear();
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void networkWatchHidesPagesOfflineAndShowsThemOnline() {
        start();
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // When offline, the pager turns INVISIBLE and a dialog shows; a new broadcast once the
        // saved network info is restored makes the pager VISIBLE again.
        assertEquals(View.INVISIBLE, MainActivity.sVpPager.getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, MainActivity.sVpPager.getVisibility());
    }

    @Test
    public void paidBuildHasNoAdsNoNetworkWatchAndNormalBack() {
        // Set before start so the activity is built as the paid build, where the same offline
        // broadcast leaves the pager visible and back finishes the activity.
        LRApplication.isAppFree = false;
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, MainActivity.sVpPager.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void helpersReportNetworkVersionAndOverflowRule() {
        start();
        assertTrue(MainActivity.isNetworkConnected(activity));
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertFalse(MainActivity.isNetworkConnected(activity));
        assertEquals(1, MainActivity.getAndroidVersionCode(activity));
        int flags = activity.getWindow().getAttributes().flags;
        MainActivity.addLegacyOverflowButton(activity.getWindow());
        assertEquals(flags, activity.getWindow().getAttributes().flags);
        try {
            // A fresh activity has no content yet, so the call must throw; AssertionError is not a
            // RuntimeException, so it escapes the catch and fails the test if nothing is thrown.
            MainActivity.addLegacyOverflowButton(Robolectric.buildActivity(android.app.Activity.class).get().getWindow());
            throw new AssertionError("no error before setContentView");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("after setContentView"));
        }
    }
}
