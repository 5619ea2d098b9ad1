/*
 * Shows one Unit as a page with a section header, title and body text, styled from saved
 * preferences. newInstance stores the page index in the arguments, and onCreate reads it back.
 * onCreateView inflates the layout and fills it through setDataUI. When no Unit was passed in
 * through setUnit, onResume looks the Unit up in MainActivity.units by index and refills the
 * views. Pressing the section header enough times calls MainActivity.setAlarm.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wordpress.fenrinor.listeningpracticethroughdictation.MainActivity;
import com.wordpress.fenrinor.listeningpracticethroughdictation.R;
import com.wordpress.fenrinor.listeningpracticethroughdictation.lptd_viewer.Unit;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.Log;
import com.wordpress.fenrinor.listeningpracticethroughdictation.utils.SharePreferenceUtils;

import java.util.Random;

public class ContentFragment extends Fragment {

    // argument key for the page index
    private static final String PROPERTIES_INDEX = "PROPERTIES_INDEX";
    /**
     * Stays -1 until onCreate reads the argument. It is used both to find the Unit in
     * MainActivity.units and to decide whether the section header shows.
     */
    int index = -1;
    /**
     * One of these colours is picked at random for the body text in the dark style.
     */
    int[] contentTextColor = {
            R.color.blue_darker,
            R.color.green_darker2,
            R.color.purple,
            R.color.red_bold_darker,
            R.color.blue_lighter
    };
    Random random = null;
    View root = null;
    TextView
            tvSection = null,
            tvTitle = null,
            tvContentText = null
            ;
    //Count the number of touch to cheat mode in alarm
    View.OnTouchListener cheatModeTouch = new View.OnTouchListener() {
        final long COUNT_CHEAT = 15;
        long count = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Log.e(getClass().getSimpleName(), "count: " + count );
                    // Fires only when the count equals 15, so the alarm is set once, on the
                    // fifteenth press. The count is never reset, so later presses do nothing more.
                    if ( ++count ==  COUNT_CHEAT){
                        ((MainActivity)getActivity()).setAlarm();
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event unconsumed, so the view still handles the touch as
            // usual.
            return false;
        }
    };

    private Unit unit = null;

    public static ContentFragment newInstance(int index) {
         // Use newInstance like a constructor.
        ContentFragment contentFragment = new ContentFragment();
        Bundle b = new Bundle();
        b.putInt(PROPERTIES_INDEX, index);
        contentFragment.setArguments(b);
        return contentFragment;
    }

    public void setUnit(Unit unit){
        this.unit = unit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        random = new Random();
        // Requires the arguments bundle set by newInstance.
        index = getArguments().getInt(PROPERTIES_INDEX);
    }

    @Override
    public void onResume() {
        // unit is still null when setUnit was not called, for example when the system recreates
        // the fragment. The index then picks the Unit from the activity's shared list, and any
        // exception is printed, leaving the page blank.
        if (unit == null){
            try {
                unit = MainActivity.units.get(index);
                //Refresh UI
                setDataUI(root);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        root =  inflater.inflate(R.layout.content, null);

        //set UI data
        setDataUI(root);

        return root;
    }

    /**
     * Looks up the views and reattaches the touch listener on every call, so it can run again on
     * the same root. With no Unit it clears all three texts.
     */
    public void setDataUI(View root){

        tvSection = root.findViewById(R.id.tv_content_section);
        tvSection.setOnTouchListener(cheatModeTouch);
        tvTitle = root.findViewById(R.id.tv_content_title);
        tvContentText = root.findViewById(R.id.tv_content_text);

        if (unit == null){
            tvSection.setText("");
            tvTitle.setText("");
            tvContentText.setText("");
        } else {
            // The section header shows only on every fifth page (index 0, 5, 10 and so on); at
            // index 7 it is hidden.
            if (index == 0 || index % 5 == 0){

                tvSection.setText(unit.getSection());
                tvSection.setVisibility(View.VISIBLE);

            } else {
                tvSection.setVisibility(View.GONE);
            }

            tvTitle.setText(unit.getTitle());
            tvContentText.setText(unit.getText());

            int fontSize = SharePreferenceUtils.getFontSize();
            // A stored size of 0 means none saved yet, so the view's current text size, in sp, is
            // taken and stored as the default.
            if (fontSize == 0){
                // getTextSize returns pixels, and dividing by scaledDensity gives sp: 42 px at a
                // scaledDensity of 3.0 gives 14.
                fontSize = (int)(tvContentText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                // save default font size when start the program
                SharePreferenceUtils.saveFontSize(fontSize);
            }
            tvContentText.setTextSize(fontSize);//from sp
            // Title and section scale from the body size: a 14 sp body gives a 15.4 sp title and a
            // 16.8 sp section.
            tvTitle.setTextSize(fontSize * (float)1.1);
            tvSection.setTextSize(fontSize * (float)1.2);

            int positionRandom = random.nextInt(contentTextColor.length);
            // The white style uses fixed colours. Otherwise the body colour is random, so it can
            // change each time the page is refilled.
            if (SharePreferenceUtils.getStyleWhite()){
                tvContentText.setTextColor(getResources().getColor(R.color.text_rest_eyes_2));
                root.findViewById(R.id.ll_content_box).setBackgroundColor(
                        getResources().getColor(R.color.background_rest_eyes_2)
                );
            } else {
                root.findViewById(R.id.ll_content_box).setBackgroundColor(
                        getResources().getColor(R.color.black_lighter)
                );
                tvContentText.setTextColor(getResources().getColor(contentTextColor[positionRandom]));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
