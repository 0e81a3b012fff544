/*
 * Moon widget that fills moon_large_widget with the phase image, date and name plus age, angle,
 * illumination, moon and sun rise and set times, and the zodiac sign, each time the base class's
 * timer runs.
 */
package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonLargeWidget extends AbstractMoonPhasesWidget {
    protected Class<?> getWidgetClass() {
        return MoonLargeWidget.class;
    }

    /**
     * Each call writes one text or bitmap into one view id; every id used must belong to
     * moon_large_widget, since these views are applied to that layout.
     */
    protected void updateWidgetValues(RemoteViews views, Moon moon) {
        views.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(moon));
        views.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(moon));
        views.setTextViewText(R.id.widgetPhaseName, getPhaseName(moon));

        views.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(moon));
        views.setTextViewText(R.id.widgetPhaseAngle, getPhaseAngle(moon));
        views.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(moon));
        views.setTextViewText(R.id.widgetPhaseMoonRise, getPhaseMoonRise(moon));
        views.setTextViewText(R.id.widgetPhaseMoonSet, getPhaseMoonSet(moon));
        views.setTextViewText(R.id.widgetPhaseSunRise, getPhaseSunRise(moon));
        views.setTextViewText(R.id.widgetPhaseSunSet, getPhaseSunSet(moon));
        views.setTextViewText(R.id.widgetZodiacName, getZodiacName(moon));
    }

    protected int getWidgetLayout() {
        return R.layout.moon_large_widget;
    }
}
