/*
 * Shows pages in a swipeable pager linked to a tab strip, each tab labelled from a string-array
 * resource by its page position.
 */
package net.zalralio.moon.ui.phases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import net.zalralio.moon.R;
import net.zalralio.moon.ui.AppFragment;

public class PhasesFragment extends AppFragment {

    private String[] interval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Loaded here, before onViewCreated runs, because the tab labeller below reads it by page
        // position.
        interval = getResources().getStringArray(R.array.periods_values);
        return inflater.inflate(R.layout.fragment_phases, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PhasesIntervalAdapter adapter = new PhasesIntervalAdapter(this);
        ViewPager2 pager = view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Stops the pager from saving and restoring its own state, such as the current page, when
        // the view is recreated.
        pager.setSaveEnabled(false);
        TabLayout tabs = view.findViewById(R.id.tab_layout);
        // attach() links tabs and pager, so selecting a tab or swiping a page keeps both in step.
        new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(interval[position])).attach();
    }

}
