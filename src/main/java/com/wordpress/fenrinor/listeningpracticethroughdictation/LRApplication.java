/*
 * Keeps app-wide flags in static fields. At startup it marks the build as free when the package
 * name matches the free package, and it also tracks foreground state and the main activity.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation;

import android.app.Application;

/**
 * Holds app-wide static state shared by all Activities.
 */
public class LRApplication extends Application {

	final String PACKET_APP_PAID = "fenrinor.wp.lptd_viewer";
	final String PACKET_APP_FREE = "com.wordpress.fenrinor.listeningpracticethroughdictation";

	public static boolean isAppFree = true;
	public static boolean isAppForeground = false;
	public static MainActivity mainActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();

		String packageName = getApplicationContext().getPackageName();
		// Any other package name, including the paid one, sets the free flag to false.
		isAppFree = packageName.equals(PACKET_APP_FREE);
	}

}
