package com.alnevio.screensyncdonation;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget: shows what ScreenSync is doing, from MyPrefs "widgetNot" (0 floating
 * button shown, 1 closed, 2 recording, 3 paused, 4 live), and its button toggles the floating
 * button through NAHandler.
 */
public class WidgetS extends AppWidgetProvider {

    /**
     * The order must match "widgetNot" 0 to 4, since the stored value indexes this array.
     */
    static final int[] STATES = {R.string.widget_shown, R.string.widget_closed, R.string.widget_recording,
            R.string.widget_paused, R.string.widget_live};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 1 (closed) when the value was never written. A value outside 0 to 4 would throw in
        // STATES[state].
        int state = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("widgetNot", 1);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.widgetState, context.getString(STATES[state]));
        views.setOnClickPendingIntent(R.id.widgetButton,
                PendingIntent.getActivity(context, 0, new Intent(context, NAHandler.class), 0));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
