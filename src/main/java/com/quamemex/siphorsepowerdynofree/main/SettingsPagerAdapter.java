/*
 * Feeds a two-page settings pager. Position 0 yields VehiclePage, and any other position yields
 * AppPage, which fits getCount of 2. Each page inflates its own layout and hands the root view to
 * a static NewSettingsActivity method for setup. The pages are public static classes with the
 * default constructor, which the framework needs to re-create them after the activity is rebuilt.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pledlstefan.siphorsepowerdynofree.R;

/**
 * The two pages of the settings screen: the vehicle profile and the app options.
 */
public class SettingsPagerAdapter extends FragmentPagerAdapter {

    SettingsPagerAdapter(NewSettingsActivity activity, FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so each page object is usually made once.
        return position == 0 ? new VehiclePage() : new AppPage();
    }

    /** The profile's values, gear setup and weather. */
    public static class VehiclePage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the view itself; attaching here would
            // add it twice.
            View view = inflater.inflate(R.layout.settings_vehicle, container, false);
            NewSettingsActivity.scooterSettings(view);
            return view;
        }
    }

    /** Theme, calculation mode, correction, units and the other app options. */
    public static class AppPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Same pattern as VehiclePage: inflate unattached, then let NewSettingsActivity set up
            // the view before it is returned.
            View view = inflater.inflate(R.layout.settings_app, container, false);
            NewSettingsActivity.appSettings(view);
            return view;
        }
    }
}
