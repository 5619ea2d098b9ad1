/*
 * Handles each incoming intent on the IntentService worker thread and toggles the app. If
 * LRApplication reports it is not in the foreground, it launches MainActivity; otherwise it
 * finishes the stored main activity.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.schedules;

import android.app.IntentService;
import android.content.Intent;

import com.wordpress.fenrinor.listeningpracticethroughdictation.LRApplication;
import com.wordpress.fenrinor.listeningpracticethroughdictation.MainActivity;

public class ScheduleService extends IntentService {

    public ScheduleService() {
        super("ScheduleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Start-up new activity or finish current activity
        if (!LRApplication.isAppForeground){
            Intent i = new Intent(this, MainActivity.class);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(i);
        } else {
            try {
                //App foreground
                LRApplication.mainActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
