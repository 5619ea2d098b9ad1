/*
 * Feeds a ViewPager one ContentFragment per Unit. getItem creates the fragment for a position and
 * hands it that position's Unit, getCount follows the list's size, and getItemPosition makes every
 * page rebuild when the data set changes.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.wordpress.fenrinor.listeningpracticethroughdictation.fragments.ContentFragment;
import com.wordpress.fenrinor.listeningpracticethroughdictation.lptd_viewer.Unit;

import java.util.ArrayList;

public class PagerAdapter extends FragmentStatePagerAdapter{

    ArrayList<Unit> units = null;
    /**
     * Holds only the fragment built last; every getItem call overwrites it.
     */
    ContentFragment fragment = null;

    public PagerAdapter(FragmentManager fm, ArrayList<Unit> units) {
        super(fm);
        this.units = units;
    }

    @Override
    public Fragment getItem(int position) {
        fragment = ContentFragment.newInstance(position);
        fragment.setUnit(units.get(position));
        return fragment;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so
        // notifyDataSetChanged destroys and recreates them all.
        return PagerAdapter.POSITION_NONE;
    }
}
