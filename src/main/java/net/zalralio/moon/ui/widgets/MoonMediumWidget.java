package net.zalralio.moon.ui.widgets;

import android.widget.RemoteViews;

import net.zalralio.moon.R;
import net.zalralio.moon.model.Moon;

public class MoonMediumWidget extends AbstractMoonPhasesWidget {
    /**
     * Must return this class, so updates reach only medium widget instances.
     */
    protected Class<?> getWidgetClass() {
        return MoonMediumWidget.class;
    }

    /**
     * Ids must exist in moon_medium_widget: image, date, name, age and illumination only.
     */
    protected void updateWidgetValues(RemoteViews mRemoteViews, Moon _moon) {
        mRemoteViews.setImageViewBitmap(R.id.widgetPhaseImage, getPhaseImage(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseDate, getPhaseDate(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseName, getPhaseName(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseAge, getPhaseAge(_moon));
        mRemoteViews.setTextViewText(R.id.widgetPhaseIlumination, getPhaseIlumination(_moon));
    }

    protected int getWidgetLayout() {
        return R.layout.moon_medium_widget;
    }
}
