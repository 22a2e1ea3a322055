/*
 * Supplies the tab pages to a fragment pager. Position 0 creates a new videos fragment and
 * position 1 a new images fragment, each made when the pager asks for it. The page total comes
 * from the tabcount passed to the constructor, and positions 0 and 1 are the only ones getItem
 * maps to a fragment.
 */
package com.drabeto.screenrecoder.gamerecoder.Adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drabeto.screenrecoder.gamerecoder.Fragments.FNCY_ImagesFragment;
import com.drabeto.screenrecoder.gamerecoder.Fragments.FNCY_VideosFragment;

public class FNCY_MainTabAdapter extends FragmentPagerAdapter {

    Context context;
    /**
     * Returned unchanged by getCount; with a value of 2, the pager requests positions 0 and 1.
     */
    int tabcount;

    public FNCY_MainTabAdapter(Context context, @NonNull FragmentManager fm, int tabcount) {
        super(fm);
        this.context = context;
        this.tabcount = tabcount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FNCY_VideosFragment();
            case 1:
                return new FNCY_ImagesFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabcount;
    }
}
