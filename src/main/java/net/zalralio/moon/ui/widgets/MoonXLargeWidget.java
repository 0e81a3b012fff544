package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonXLargeWidget extends AbstractMoonPhasesWidget {
    /**
     * Must return this class, so updates reach only extra-large widget instances.
     */
    protected Class<?> getWidgetClass() {
        return MoonXLargeWidget.class;
    }

    /**
     * Fills everything the large widget shows, plus the next full and new moon dates and five
     * activity rows. All ids must exist in moon_xlarge_widget.
     */
    protected void updateWidgetValues(RemoteViews mRemoteViews, Moon _moon) {
        mRemoteViews.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseName, getPhaseName(_moon));

        mRemoteViews.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseAngle, getPhaseAngle(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseMoonRise, getPhaseMoonRise(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseMoonSet, getPhaseMoonSet(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseSunRise, getPhaseSunRise(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseSunSet, getPhaseSunSet(_moon));
        mRemoteViews.setTextViewText(R.id.widgetZodiacName, getZodiacName(_moon));

        // These strings already carry their title prefix from the base getters.
        mRemoteViews.setTextViewText(R.id.widgetPhaseNextFullDate, getNextFullPhaseDate(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseNextNewDate, getNextNewPhaseDate(_moon));


        // Each activity is a fixed icon paired with moon-dependent text. The image and text ids
        // are set in pairs, so adding an activity needs both views.
        mRemoteViews.setImageViewBitmap(R.id.widgetiVFishing, getFishingImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetTVFishing, getFishingText(_moon));

        mRemoteViews.setImageViewBitmap(R.id.widgetiVHaircut, getHaircutImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetTVHaircut, getHaircutText(_moon));

        mRemoteViews.setImageViewBitmap(R.id.widgetiVHunting, getHuntingImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetTVHunting, getHuntingText(_moon));

        mRemoteViews.setImageViewBitmap(R.id.widgetiVPruning, getPruningImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetTVPruning, getPruningText(_moon));

        mRemoteViews.setImageViewBitmap(R.id.widgetiVSowing, getSowingImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetTVSowing, getSowingText(_moon));
    }

    protected int getWidgetLayout() {
        return R.layout.moon_xlarge_widget;
    }
}
