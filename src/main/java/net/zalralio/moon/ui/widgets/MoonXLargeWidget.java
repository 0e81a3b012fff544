/*
 * Moon widget that fills moon_xlarge_widget with everything the large widget shows, plus the dates
 * of the next full and new moon. It also fills five activity rows, each a fixed icon beside a
 * day-dependent text. All of it is refreshed by the base class's hourly timer.
 */
package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonXLargeWidget extends AbstractMoonPhasesWidget {
    protected Class<?> getWidgetClass() {
        return MoonXLargeWidget.class;
    }

    /**
     * Only the texts in the activity rows change with the moon; their icons come from getters that
     * load the same drawable on every run.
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

        // Each of these two lines shows a label, a colon and the formatted date, built by the base
        // class's getters.
        views.setTextViewText(R.id.widgetPhaseNextFullDate, getNextFullPhaseDate(moon));
        views.setTextViewText(R.id.widgetPhaseNextNewDate, getNextNewPhaseDate(moon));


        // Fishing, haircut, hunting, pruning and sowing each pair an image view with a text view,
        // filled from the matching base getters.
        views.setImageViewBitmap(R.id.widgetiVFishing, getFishingImage(moon));
        views.setTextViewText(R.id.widgetTVFishing, getFishingText(moon));

        views.setImageViewBitmap(R.id.widgetiVHaircut, getHaircutImage(moon));
        views.setTextViewText(R.id.widgetTVHaircut, getHaircutText(moon));

        views.setImageViewBitmap(R.id.widgetiVHunting, getHuntingImage(moon));
        views.setTextViewText(R.id.widgetTVHunting, getHuntingText(moon));

        views.setImageViewBitmap(R.id.widgetiVPruning, getPruningImage(moon));
        views.setTextViewText(R.id.widgetTVPruning, getPruningText(moon));

        views.setImageViewBitmap(R.id.widgetiVSowing, getSowingImage(moon));
        views.setTextViewText(R.id.widgetTVSowing, getSowingText(moon));
    }

    protected int getWidgetLayout() {
        return R.layout.moon_xlarge_widget;
    }
}
