/*
 * Supplies a ViewPager2 with exactly three pages. Each request builds a new day, week or month
 * fragment for the position and stores a one-based id for it under FRAGMENT_ID in the fragment's
 * arguments.
 */
package net.zalralio.moon.ui.phases;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Adapter for intervals of phases view.
 * <p>
 * This adapter creates DAY, WEEK and MONTH fragments
 */
public class PhasesIntervalAdapter extends FragmentStateAdapter {

    public static final String FRAGMENT_ID = "FRAGMENT_ID";

    public PhasesIntervalAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        Fragment fragment;

        switch (position) {
            case 1:
                fragment = new PhasesFragmentWeek();
                break;
            case 2:
                fragment = new PhasesFragmentMonth();
                break;
            // Position 0, and any position other than 1 or 2, falls back to the day fragment.
            default:
                fragment = new PhasesFragmentDay();
        }

        Bundle args = new Bundle();

        // The id is one more than the position, so day, week and month get 1, 2 and 3.
        args.putInt(FRAGMENT_ID, position + 1);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemCount() {
        // Must match the switch above, which gives a distinct fragment only for positions 0 to 2.
        return 3;
    }
}
