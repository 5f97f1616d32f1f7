package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/**
 * Collects a notification's parts as plain fields; build() hands them to the platform's
 * Notification.Builder on the given channel.
 */
public final class NotificationBuilder {
    /** Longest text kept, the same 5 KB cap as androidx's NotificationCompat. */
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    /** Holds the small icon (notification.icon) and the flags addFlag sets. */
    public final Notification notification = new Notification();
    public PendingIntent contentIntent;
    public int priority;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public final ArrayList<NotificationAction> actions = new ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void addFlag(int flag) {
        notification.flags |= flag;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        // Channels exist from API 26; older releases take the builder without one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                // A max of 0 that is not indeterminate shows no bar.
                .setProgress(progressMax, progress, progressIndeterminate);
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action(action.icon, action.title, action.pendingIntent));
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }

    /** Cuts text longer than 5,120 characters to that length; null stays null. */
    public static CharSequence limitLength(CharSequence text) {
        if (text == null || text.length() <= MAX_TEXT_LENGTH) return text;
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }
}
