package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonLargeWidget extends AbstractMoonPhasesWidget {
    /**
     * Must return this class, so the ComponentName targets this provider's own instances.
     */
    protected Class<?> getWidgetClass() {
        return MoonLargeWidget.class;
    }

    /**
     * Every id set here must exist in moon_large_widget. Includes rise/set times, angle and
     * zodiac, on top of the medium fields.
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
    }

    protected int getWidgetLayout() {
        return R.layout.moon_large_widget;
    }
}
