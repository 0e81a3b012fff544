/*
 * Moon widget that fills moon_medium_widget with the phase image, date, name, age and illumination
 * each time the base class's timer runs.
 */
package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonMediumWidget extends AbstractMoonPhasesWidget {
    protected Class<?> getWidgetClass() {
        return MoonMediumWidget.class;
    }

    /**
     * Uses the same ids as the large layout's first rows, but only age and illumination, without
     * angle, rise and set times, or zodiac.
     */
    protected void updateWidgetValues(RemoteViews views, Moon moon) {
        views.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(moon));
        views.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(moon));
        views.setTextViewText(R.id.widgetPhaseName, getPhaseName(moon));
        views.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(moon));
        views.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(moon));
    }

    protected int getWidgetLayout() {
        return R.layout.moon_medium_widget;
    }
}
