/*
 * Binds one grid cell per Moon entry in a month view. Each cell gets an image and a tint chosen by
 * a swappable strategy, plus its day of month styled for today, a new-phase day or an ordinary
 * day. show picks one ElementViewAdapter subclass per CalendarShow value, and each subclass pairs
 * a drawable resource with a color resource. Empty entries render as blank transparent cells.
 * Clicking a filled cell hands a copy of its calendar to PhaseManager as the current day,
 * recalculates the current phase and casts the context to MainActivity to show the daily view, so
 * the context passed in must be that activity.
 */
package net.zalralio.moon.ui.phases.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zalralio.moon.MainActivity;
import net.zalralio.moon.R;
import net.zalralio.moon.manager.PhaseManager;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.ui.util.LogHelper;

/**
 * Days adapter for month view.
 */
public class MonthlyDayAdapter extends RecyclerView.Adapter<MonthlyDayAdapter.ViewHolder> {

    private static final String TAG = LogHelper.makeLogTag(MonthlyDayAdapter.class);

    /**
     * Starts empty so getItemCount is 0 when no list is given; a non-null constructor list
     * replaces it by reference, so the adapter and the caller share the same list object.
     */
    private List<Moon> data = new ArrayList<>();
    /**
     * Pixel size passed to Glide's override; the constructor replaces the initial 32 with the
     * icon_size dimension.
     */
    private int imageSize = 32;

    private ElementViewAdapter elementView;
    private final Context mContext;

    /**
     * Resolved in onCreateViewHolder, which RecyclerView calls before binding any holder, so it is
     * set by the time onBindViewHolder reads it.
     */
    private int colorAccent;

    public MonthlyDayAdapter(Context context, ArrayList<Moon> list) {
        this(context, list, PhaseManager.CalendarShow.PHASES);
    }

    public MonthlyDayAdapter(Context context, ArrayList<Moon> list, PhaseManager.CalendarShow show) {

        mContext = context;

        elementView = new PhaseElementView();

        show(show);

        // A null list keeps the empty ArrayList.
        if (list != null)
            data = list;

        imageSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size);

    }

    /**
     * Show images and colors depend on selected type of view
     * @param calendarShow Type of view
     */
    public void show(PhaseManager.CalendarShow calendarShow) {
        // calendarShow must not be null, because a switch on a null enum throws NullPointerException. This
        // only swaps the strategy, so rows already bound keep their old images and colors until
        // they are rebound.
        switch (calendarShow) {

            case PHASES: elementView = new PhaseElementView(); break;
            case ZODIAC: elementView = new ZodiacElementView(); break;

            case HUNTING: elementView = new HuntingElementView(); break;
            case FISHING: elementView = new FishingElementView(); break;

            case PRUNING: elementView = new PruningElementView(); break;
            case SOWING: elementView = new SowingElementView(); break;

            case RITUAL: elementView = new RitualElementView(); break;
            case DIET: elementView = new DietElementView(); break;
            case HAIRCUT: elementView = new HaircutElementView(); break;

            // Any CalendarShow value not listed above falls back to the phase strategy.
            default: elementView = new PhaseElementView(); break;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_month_day, parent, false);

        colorAccent = ContextCompat.getColor(mContext, R.color.colorAccent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Moon moon = getMoon(position);
        final Calendar calendar = moon.getPhaseCalendar();

        // Empty entries get only a transparent card, with no image or day number, and clicks on
        // them are ignored. A holder is reused, so each branch sets what the other one changes.
        if (!moon.isEmpty()) {

            holder.card.setBackground(null);

            try {

                // Show image by resource id
                Glide
                        .with(mContext)
                        .load(elementView.getImage(moon))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .override(imageSize, imageSize)
                        .into(holder.imageView);

            } catch (IllegalArgumentException e) {

                // A load that throws IllegalArgumentException is only logged, and binding goes on
                // to set the tint and day text below.
                Log.e(TAG, "ERROR: " + e.getMessage());

            }

            // getColor returns a color resource id, resolved here to a color value; the filter
            // tints whatever image ends up in the view.
            holder.imageView.setColorFilter(mContext.getColor(elementView.getColor(moon)));

            // The label is the DAY_OF_MONTH of the phase calendar; for example, a calendar on the
            // 7th shows "7".
            holder.textView.setText(String.valueOf(getDay(calendar)));

            // Today takes precedence over a new-phase day. Today is accent, 20sp and bold; a
            // new-phase day is accent, 14sp and normal; any other day has the layout's colorText,
            // 12sp and normal.
            if (moon.isToday()) {
                holder.textView.setTextColor(colorAccent);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (moon.isInNewPhase()) {
                holder.textView.setTextColor(colorAccent);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.textView.setTypeface(Typeface.DEFAULT);
            } else {

                // Only this branch clears the selected state; the today and new-phase branches
                // leave whatever state the reused view had.
                holder.textView.setSelected(false);
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.textView.setTypeface(Typeface.DEFAULT);

            }

        } else {
            // Resetting the background and clearing Glide's request keeps a recycled holder from
            // showing a previous day's image; the text style is left as it was, but the text is
            // empty.
            holder.card.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bpTransparent));
            Glide.with(mContext).clear(holder.imageView);
            holder.textView.setText("");
        }

        // The listener captures the bind-time position and moon: emptiness is re-read through
        // getMoon(position), while the calendar comes from the captured moon.
        holder.itemView.setOnClickListener(view -> {

            if (!getMoon(position).isEmpty()) {

                // Cloning makes the calendar handed to PhaseManager a separate object from the
                // Moon's own.
                final Calendar cal = (Calendar) moon.getCurrentCalendar().clone();

                PhaseManager.setCurrentDay(cal);

                PhaseManager.calculateCurrentPhase();

                ((MainActivity) mContext).showDailyView();

                Log.d(TAG, "Day is selected: " + cal.toString());

            }

        });

    }

    public Moon getMoon(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return data.get(position);
    }

    private int getDay(Calendar moonCal) {
        return moonCal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the three views looked up once for each inflated item_month_day layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;
        final ImageView imageView;
        final View card;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvMonthItemText);
            imageView = itemView.findViewById(R.id.ivMonthItemImage);
            card = itemView.findViewById(R.id.cardViewDayItem);
        }
    }

    /**
     * Strategy for one CalendarShow value: getImage gives a drawable resource id for Glide, and
     * getColor a color resource id for the tint filter.
     */
    private abstract class ElementViewAdapter {
        abstract int getImage(Moon moon);
        abstract int getColor(Moon moon);
    }

    /** Adapter for MOON phases view */
    private class PhaseElementView extends ElementViewAdapter {

        @Override
        int getImage(Moon moon) {
            return moon.getPhaseImage();
        }

        @Override
        int getColor(Moon moon) {
            return moon.getPhaseColor();
        }
    }

    /** Adapter for ZODIAC signs view */
    private class ZodiacElementView extends ElementViewAdapter {

        @Override
        int getImage(Moon moon) {
            return moon.getZodiacImage();
        }

        @Override
        int getColor(Moon moon) {
            // The zodiac view changes only the image; the tint is still the phase color.
            return moon.getPhaseColor();
        }
    }

    /** Adapter for HUNTING view */
    private class HuntingElementView extends ElementViewAdapter {

        /**
         * This and the following activity strategies use one fixed icon for every day and vary
         * only the color taken from the Moon.
         */
        int getImage(Moon moon) {
            return R.drawable.ic_hunting;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getHuntingColor();
        }
    }

    /** Adapter for FISHING view */
    private class FishingElementView extends ElementViewAdapter {

        int getImage(Moon moon) {
            return R.drawable.ic_fishing;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getFishingColor();
        }
    }

    /** Adapter for PRUNING view */
    private class PruningElementView extends ElementViewAdapter {

        int getImage(Moon moon) {
            return R.drawable.ic_pruning;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getPruningColor();
        }
    }

    /** Adapter for SOWING view */
    private class SowingElementView extends ElementViewAdapter {

        int getImage(Moon moon) {
            return R.drawable.ic_sowing;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getSowingColor();
        }
    }

    /** Adapter for RITUAL view */
    private class RitualElementView extends ElementViewAdapter {

        int getImage(Moon moon) {
            return R.drawable.ic_ritual;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getRitualColor();
        }
    }

    /** Adapter for DIET view */
    private class DietElementView extends ElementViewAdapter {

        int getImage(Moon moon) {
            return R.drawable.ic_diet;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getDietColor();
        }
    }
    /** Adapter for HAIRCUT view */
    private class HaircutElementView extends ElementViewAdapter {

        int getImage(Moon moon) {
            return R.drawable.ic_haircut;
        }

        @Override
        int getColor(Moon moon) {
            return moon.getHaircutColor();
        }
    }
}
