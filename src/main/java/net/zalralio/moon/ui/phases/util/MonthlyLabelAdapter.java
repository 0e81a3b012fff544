/*
 * Provides the seven short weekday labels for the header row of a month grid, ordered to start on
 * Sunday or Monday according to SettingHelper. The constructor fills the array once from
 * StringUtils.getWeekDaysShort. getView reuses label views through a ViewHolder stored in the
 * view's tag.
 */
package net.zalralio.moon.ui.phases.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.zalralio.moon.R;
import net.zalralio.moon.helpers.SettingHelper;
import net.zalralio.moon.ui.util.StringUtils;

/**
 * Adapter for week of days labels in month view.
 */
public class MonthlyLabelAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares the inflater of the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;

    private final String[] data = new String[7];

    public MonthlyLabelAdapter(Activity activity) {

        // With a Sunday start, slots 0 to 6 take entries 1 to 7; with a Monday start, slots 0 to 5
        // take entries 2 to 7 and slot 6 wraps to entry 1. Either way entry 0 is never read, and
        // the source array needs at least 8 entries.
        final int weekDayStart = SettingHelper.isWeekStartOnMonday() ? 2 : 1;

        final int length = SettingHelper.isWeekStartOnMonday() ? data.length - 1 : data.length;

        for (int i = 0; i < length; i++) {
            data[i] = StringUtils.getWeekDaysShort()[i + weekDayStart];
        }

        if (SettingHelper.isWeekStartOnMonday())
            data[6] = StringUtils.getWeekDaysShort()[1];

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the label string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {

            // With a null root, the root layout parameters of item_month_label are not applied
            // from the parent.
            vi = inflater.inflate(R.layout.item_month_label, null);

            holder = new ViewHolder();
            holder.text = vi.findViewById(R.id.tvMonthLabelText);

            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();

        // A reused view has its text overwritten, so the label always matches the position.
        holder.text.setText(getDay(position));

        return vi;
    }

    public static class ViewHolder {
        public TextView text;
    }

    private String getDay(int pos) {
        return data[pos];
    }
}
