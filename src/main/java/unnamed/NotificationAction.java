package unnamed;

import android.app.PendingIntent;

/**
 * One button on a notification: its icon, its label and the intent it sends when tapped.
 */
public final class NotificationAction {
    public final int icon;
    public final CharSequence title;
    public final PendingIntent pendingIntent;

    public NotificationAction(int icon, CharSequence title, PendingIntent pendingIntent) {
        this.icon = icon;
        this.title = title;
        this.pendingIntent = pendingIntent;
    }
}
