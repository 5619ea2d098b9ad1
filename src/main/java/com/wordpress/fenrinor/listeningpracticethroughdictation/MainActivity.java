/*
 * Runs the app's one screen: a ViewPager of units for the current chapter, a drawer of controls,
 * and a shared looping MediaPlayer for each unit's mp3. The free build also gets ads and a
 * connectivity check. Chapter and page are saved through SharePreferenceUtils before the pager is
 * rebuilt, when the chapter changes and when the activity stops, and loadViewPager reads that
 * saved state back to choose both. The pager, unit list and player sit in public static fields.
 * Preferences must be initialised in onCreate before the style or pager code reads them.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wordpress.fenrinor.listeningpracticethroughdictation.adapters.PagerAdapter;
import com.wordpress.fenrinor.listeningpracticethroughdictation.lptd_viewer.Unit;
import com.wordpress.fenrinor.listeningpracticethroughdictation.schedules.AlarmReceiver;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.DataUtils;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.FileDownloader;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.Log;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.MyImageButton;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.SharePreferenceUtils;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/**
	 * Static and set in onCreate; the page listener, playAudio and the network receiver read it,
	 * and the receiver checks it for null first.
	 */
	public static ViewPager sVpPager = null;
	/**
	 * Units of the chapter last loaded by loadViewPager; replaced on every reload and handed to
	 * the PagerAdapter.
	 */
	public static ArrayList<Unit> units = null;

	/**
	 * Request code used when opening network settings; onActivityResult matches it to run onResume
	 * again.
	 */
	final int START_ACTIVITY_NETWORK = 111;

	AlarmReceiver alarmReceiver = new AlarmReceiver();

	PagerAdapter adapter = null;
    AdView mAdView = null;

    /**
     * Current chapter, set to 1 to 4 by the drawer buttons; loadViewPager overwrites it from saved
     * state when one exists.
     */
    int chapter = 1;
    
    MyImageButton mBtnPlayPauseAudio = null;

    /**
     * Adds FLAG_NEEDS_MENU_KEY to the window, reading the field by reflection. The decor view must
     * already exist, hence the check below. A missing field is ignored silently, and an access
     * failure is only logged.
     */
    public static void addLegacyOverflowButton(Window window) {
        if (window.peekDecorView() == null) {
            throw new RuntimeException("Must call addLegacyOverflowButton() after setContentView()");
        }
        try {
            window.addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
            Log.e("IllegalAccessException","Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
        }
    }
    
	/**
	 * True only when an active network exists and reports connected; when there is no active
	 * network the info is null and the result is false.
	 */
	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	// version code of this app's package, 0 if it can't be read
	public static int getAndroidVersionCode(Activity activity) {
		PackageInfo pInfo = null;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		return pInfo.versionCode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from sleeping while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Log.setDebugale(this);

		// Publishes this instance through the application's static field.
		LRApplication.mainActivity = this;
		// Must run before setWhiteStyle and loadViewPager, because both read preferences.
		SharePreferenceUtils.initial(this);
		// The layout must be set before any findViewById below; without it the lookups find
		// nothing.
		setContentView(R.layout.main);
		sVpPager = findViewById(R.id.vp_main);
		mBtnPlayPauseAudio = findViewById(R.id.btn_play_pause);
		 
		setWhiteStyle();
		
		// load advertisement Banner
		{
			mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			// Every build requests the banner, but the paid build hides the view.
			if(!LRApplication.isAppFree)
				mAdView.setVisibility(View.GONE);
		}

		// Keeps one page on each side of the shown page alive.
		sVpPager.setOffscreenPageLimit(1);
		sVpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Moving to another page pauses the shared player and resets the button icon, so
				// the previous unit's audio stops.
				mBtnPlayPauseAudio.setImageResource(R.drawable.ic_menu_play_audio);
				sMpPlayAudio.pause();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		setDrawerMenu();
		// Only the free build requests a full-screen ad at start.
		if (LRApplication.isAppFree)
			loadAdv();
	
	}

	private void setDrawerMenu() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mSvDrawer = findViewById(R.id.sv_drawer);

		// One listener serves every drawer button and switches on the view id; the current page
		// and font size are read before any case acts.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				int currentPageIndex = sVpPager.getCurrentItem();
				int fontSize = SharePreferenceUtils.getFontSize();
				switch (v.getId()) {
				case R.id.btn_choose_unit:
					AlertDialog.Builder b = new AlertDialog.Builder(
							MainActivity.this);
					b.setTitle("Choose unit:");
					// Labels are unit numbers. The picked index is mapped to that number and then
					// to a zero-based page; for example, picking "21" gives which 2, then 21, then
					// page 20.
					String[] types = { "1", "11", "21", "31", "40" };
					b.setItems(types, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								which = 1;
								break;
							case 1:
								which = 11;
								break;
							case 2:
								which = 21;
								break;
							case 3:
								which = 31;
								break;
							case 4:
								which = 40;
								break;
							default:
								break;
							}
							sVpPager.setCurrentItem(which - 1);
						}
					});
					b.show();
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;
				case R.id.btn_section_1:
					// Saves the page of the chapter being left. It then stores the new chapter
					// with Integer.MAX_VALUE as its unit, so loadViewPager, which reads the saved
					// state, switches chapter and uses that value as the page.
					SharePreferenceUtils.saveState(chapter, currentPageIndex);
					chapter = 1;
					SharePreferenceUtils.saveState(chapter, Integer.MAX_VALUE);
					loadViewPager();
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;
				case R.id.btn_section_2:
					SharePreferenceUtils.saveState(chapter, currentPageIndex);
					chapter = 2;
					SharePreferenceUtils.saveState(chapter, Integer.MAX_VALUE);
					loadViewPager();
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;
				case R.id.btn_section_3:
					SharePreferenceUtils.saveState(chapter, currentPageIndex);
					chapter = 3;
					SharePreferenceUtils.saveState(chapter, Integer.MAX_VALUE);
					loadViewPager();
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;
				case R.id.btn_section_4:
					SharePreferenceUtils.saveState(chapter, currentPageIndex);
					chapter = 4;
					SharePreferenceUtils.saveState(chapter, Integer.MAX_VALUE);
					loadViewPager();
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;
				case R.id.btn_zoom_in:
					// The font size steps by 2, so 16 becomes 18. The page is saved first so the
					// rebuilt pager reopens on the same unit.
					fontSize += 2;
					SharePreferenceUtils.saveFontSize(fontSize);
					SharePreferenceUtils.saveState(chapter, sVpPager.getCurrentItem());
					loadViewPager();
					break;
				case R.id.btn_zoom_out:
					fontSize -= 2;
					SharePreferenceUtils.saveFontSize(fontSize);
					SharePreferenceUtils.saveState(chapter, sVpPager.getCurrentItem());
					loadViewPager();
					break;
				case R.id.btn_switch_theme:
					SharePreferenceUtils.saveState(chapter, sVpPager.getCurrentItem());
					// Flips the stored theme, recolours the top bar, then rebuilds the pager at
					// the saved page.
					SharePreferenceUtils.saveStyleWhite(!SharePreferenceUtils.getStyleWhite());
					setWhiteStyle();
					loadViewPager();
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;				
				case R.id.btn_download_files:
					// When offline, the network dialog is shown and no download starts.
					if (!isNetworkConnected(MainActivity.this)) {
						showNetworkDialog();
						break;
					}
					// The button stays hidden until onPostExecute, so it cannot start a second
					// download meanwhile.
					v.setVisibility(View.GONE);
					final ProgressBar pr = findViewById(R.id.pr_progress_download);
					// Progress is counted against 160 files.
					pr.setMax(160);
					final TextView tv = findViewById(R.id.tv_downloaded_file);
					tv.setText("Downloading mp3 files");
					findViewById(R.id.ll_download_box).setVisibility(View.VISIBLE);
					FileDownloader fileDownloader = new FileDownloader(){
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							v.setVisibility(View.VISIBLE);
							findViewById(R.id.ll_download_box).setVisibility(View.GONE);
						}
						
						@Override
						protected void onProgressUpdate(Integer[] values) {
							// Progress values are zero-based, so a value of 0 shows "Downloaded
							// 1/160 files" and fills one step.
							tv.setText("Downloaded "+(values[0]+1)+"/160 files");
							pr.setProgress(values[0]+1);
						}
					};
					fileDownloader.execute("");			
					break;
				case R.id.btn_help:
					String url = "http://help.example/listening-practice-through-dictation/";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					mDrawerLayout.closeDrawer(mSvDrawer);
					break;
				case R.id.btn_menu:
					if (mDrawerLayout.isDrawerOpen(mSvDrawer)) {
						mDrawerLayout.closeDrawer(mSvDrawer);
					} else {
						mDrawerLayout.openDrawer(mSvDrawer);
					}
					break;
				case R.id.btn_play_pause:
					// playAudio toggles playback, so the icon is chosen afterward from the
					// player's state: pause while playing, play otherwise.
					playAudio(chapter);
					if (sMpPlayAudio.isPlaying()) {
						mBtnPlayPauseAudio
								.setImageResource(R.drawable.ic_menu_pause_audio);
					} else {
						mBtnPlayPauseAudio
								.setImageResource(R.drawable.ic_menu_play_audio);
					}
					break;
				
				default:
					break;
				}
			}
		};
		findViewById(R.id.btn_menu).setOnClickListener(clickListener);
		findViewById(R.id.btn_choose_unit).setOnClickListener(clickListener);
		findViewById(R.id.btn_help).setOnClickListener(clickListener);
		findViewById(R.id.btn_switch_theme).setOnClickListener(clickListener);
		findViewById(R.id.btn_zoom_in).setOnClickListener(clickListener);
		findViewById(R.id.btn_zoom_out).setOnClickListener(clickListener);
		findViewById(R.id.btn_section_1).setOnClickListener(clickListener);
		findViewById(R.id.btn_section_2).setOnClickListener(clickListener);
		findViewById(R.id.btn_section_3).setOnClickListener(clickListener);
		findViewById(R.id.btn_section_4).setOnClickListener(clickListener);	
		findViewById(R.id.btn_download_files).setOnClickListener(clickListener);
		findViewById(R.id.btn_play_pause).setOnClickListener(clickListener);
	}
	
	private void setWhiteStyle() {
		if (SharePreferenceUtils.getStyleWhite()) {
			// The top bar colour follows the stored style flag; the theme button calls this again
			// after flipping it.
			findViewById(R.id.ll_main_top).setBackgroundColor(getResources().getColor(R.color.background_rest_eyes_2));
		} else {
			findViewById(R.id.ll_main_top).setBackgroundColor(getResources().getColor(R.color.black_lighter));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new activity loads its pager; a restarted one keeps its pages.
		if (adapter == null)
			loadViewPager();
		// The flag keeps the connectivity receiver registered once; onStop unregisters it and
		// clears the flag.
		if (!isRegistedNetworkState) {
			registerReceiver(networkState, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			isRegistedNetworkState = true;
		}

	}

	/**
	 * Creates a new interstitial on each call and shows it as soon as it loads; failure and close
	 * only call the base handlers.
	 */
	public void loadAdv() {
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(
				R.string.full_screen_ad_unit_id));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				mInterstitial.show();
			};

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			};

			public void onAdClosed() {
				super.onAdClosed();
			};
		});

	}

	public void setAlarm() {
		alarmReceiver.setAlarm(this);
		Toast.makeText(this, "setAlarm enable", Toast.LENGTH_SHORT).show();
	}

	/**
	 * In the free build, back loads an interstitial instead of leaving; only the paid build runs
	 * the normal back action.
	 */
	public void onBackPressed() {
		if (LRApplication.isAppFree) {
			loadAdv();
		}else{
			super.onBackPressed();
		}
	}

	
	/**
	 * Rebuilds the pager from saved state. With state present it takes the chapter and unit from
	 * it; otherwise it keeps the current chapter and opens page 0. The unit list and adapter are
	 * replaced each time.
	 */
	public void loadViewPager() {
		
		int[] data = SharePreferenceUtils.getState();
		int unit = 0;

		if (data != null) {
			chapter = data[0];
			unit = data[1];
		}
		units = new DataUtils().setContext(this).getUnits(chapter);
		adapter = new PagerAdapter(getSupportFragmentManager(), units);
		sVpPager.setAdapter(adapter);
		sVpPager.setCurrentItem(unit);
	}

	@Override
	protected void onResume() {
		// The foreground flag and the banner follow the lifecycle; onPause reverses both.
		LRApplication.isAppForeground = true;
		if (mAdView != null)
			mAdView.resume();
		super.onResume();

	}

	@Override
	protected void onPause() {
		LRApplication.isAppForeground = false;
		if (mAdView != null)
			mAdView.pause();
		super.onPause();

	}

	@Override
	protected void onStop() {
		
		// Saves chapter and page before stopping, so the next loadViewPager restores them.
		SharePreferenceUtils.saveState(chapter, sVpPager.getCurrentItem());
		if (isRegistedNetworkState) {
			unregisterReceiver(networkState);
			isRegistedNetworkState = false;
		}
		super.onStop();
	}

	boolean isRegistedNetworkState = false;

	boolean isShowNetworkDialog = false;
	BroadcastReceiver networkState = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the free build reacts. When offline it hides the pager and shows the network
			// dialog; when online it shows the pager again.
			if (LRApplication.isAppFree && MainActivity.sVpPager != null) {
				if (!isNetworkConnected(MainActivity.this)) {
					sVpPager.setVisibility(LRApplication.isAppFree ? View.INVISIBLE
							: View.VISIBLE);
					showNetworkDialog();
				} else {
					sVpPager.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	public void showNetworkDialog() {
		// The flag keeps repeated network broadcasts from stacking dialogs; the two buttons and a
		// cancel clear it.
		if (!isShowNetworkDialog) {
			isShowNetworkDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.network_error_title));
			builder.setMessage(getResources().getString(R.string.network_error_message));
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowNetworkDialog = false;
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.enable_mobile), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the phone app's network settings screen by class name.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName("com.android.phone",
									"com.android.phone.NetworkSetting");
							startActivityForResult(intent, START_ACTIVITY_NETWORK);
							isShowNetworkDialog = false;
						}
					});
			builder.setPositiveButton(getResources().getString(R.string.enable_wifi),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = null;
							// Open network settings
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent(Intent.ACTION_MAIN);
								intent.setClassName(
										"com.android.settings",
										"com.android.settings.wifi.WifiSettings");
							}
							startActivityForResult(intent, START_ACTIVITY_NETWORK);
							isShowNetworkDialog = false;

						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Returning from either settings screen runs onResume again, which restores the foreground
		// flag and the banner.
		if (requestCode == START_ACTIVITY_NETWORK) {
			onResume();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Unit and chapter last loaded into the player; 0 means none, and units start at 1, so 0 never
	 * matches a unit.
	 */
	int mPreviousPlayHistory = 0;
	int mPreviousPlayChapter = 0;
	/**
	 * One player shared statically; the page listener pauses it and playAudio reuses it for every
	 * unit.
	 */
	public static MediaPlayer sMpPlayAudio = new MediaPlayer();
	/**
	 * Toggles playback of the current page's unit. It pauses if playing, resumes if the same unit
	 * and chapter were loaded last, and otherwise loads the file.
	 */
	public void playAudio(int chapter) {
		// Pages are zero-based and units one-based, so page 0 plays unit 1.
		int unit = sVpPager.getCurrentItem() + 1;

		MediaPlayer mp = sMpPlayAudio;
		if (mp.isPlaying()) {
			mp.pause();
		} else {
			if (unit == mPreviousPlayHistory && chapter == mPreviousPlayChapter) {
				// When the same unit of the same chapter was played last, playback resumes from the
				// paused position instead of reloading the file.
				mp.seekTo(mp.getCurrentPosition());
				mp.start();
			} else {
				try {
					File extStore = Environment.getExternalStorageDirectory();
					// Unit numbers are padded to two digits: chapter 2 unit 5 gives
					// .../ListeningPracticeThroughDictation_2/ListeningPracticeThroughDictation_2-05.mp3,
					// and unit 12 gives -12.mp3.
					String path = extStore.getAbsolutePath()
							+ "/EnglishListening/LPTD/ListeningPracticeThroughDictation_"
							+ chapter
							+ "/ListeningPracticeThroughDictation_"
							+ chapter
							+ "-"
							+ (unit > 9 ? 
									(""+unit) : 
										("0"+unit)) + ".mp3";
					File file = new File(path);
					// A missing file only shows a hint; loading still proceeds, and a failure
					// there lands in the catch below.
					if(!file.exists()){
						Toast.makeText(this, "Application can't find audio file for unit "+unit
								+". Please download mp3 files in MENU", Toast.LENGTH_LONG).show();
					}
					// Reset returns the player to idle so a new data source can replace the
					// previous one.
					mp.reset();
					mp.setDataSource(path);
					mp.prepare();
					mp.start();
					// The unit repeats until paused.
					mp.setLooping(true);
					// Only a unit that loaded is recorded, so after a failed load the next press
					// loads the file again.
					mPreviousPlayHistory = unit;
					mPreviousPlayChapter = chapter;
				} catch (Exception e) {
					e.printStackTrace();
					// With the unit cleared, the resume branch cannot match on the next press.
					mPreviousPlayHistory = 0;
				}
			}
		}
	}	
	
	private ScrollView mSvDrawer = null;
	private DrawerLayout mDrawerLayout;
	private InterstitialAd mInterstitial = null;
}
