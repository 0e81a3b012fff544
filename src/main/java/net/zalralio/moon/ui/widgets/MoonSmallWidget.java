/*
 * Smallest moon widget: puts the phase image, date and name into moon_small_widget on each run of
 * the base class's timer.
 */
package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonSmallWidget extends AbstractMoonPhasesWidget {
    protected Class<?> getWidgetClass() {
        return MoonSmallWidget.class;
    }

    protected void updateWidgetValues(RemoteViews views, Moon moon) {
        // This layout uses the plain ids image, date and text rather than the widgetPhase ids of
        // the other sizes.
        views.setImageViewBitmap(R.id.image, getPhaseImage(moon));
        views.setTextViewText(R.id.date, getPhaseDate(moon));
        views.setTextViewText(R.id.text, getPhaseName(moon));
    }

    protected int getWidgetLayout() {
        return R.layout.moon_small_widget;
    }
}
