package com.ralvavan.tasks;

import android.app.PendingIntent;
import android.content.Context;

/**
 * The notification that shows the progress of running tasks.
 */
public class TasksManagerNotifView {

    private final Context _context;
    private final int _icon;
    private final String _title;
    private final String _tickerText;
    /**
     * Each value is kept as given for building the notification; none is checked for null, and
     * only contentIntent is documented as allowed to be null.
     */
    private final PendingIntent _contentIntent;

    /**
     * @param contentIntent what a tap on the notification opens; null opens nothing
     */
    public TasksManagerNotifView(Context context, int icon, String title, String tickerText, PendingIntent contentIntent) {
        _context = context;
        _icon = icon;
        _title = title;
        _tickerText = tickerText;
        _contentIntent = contentIntent;
    }
}
