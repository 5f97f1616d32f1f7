/*
 * Shows a live stream's status in a foreground notification and holds a partial wake lock while
 * the service runs. Callers use sendCommand to put the status into intent extras and start the
 * service in the foreground. onStartCommand reads those extras back and reposts the notification
 * under one fixed ID, or, on stop, tells the rest of the app to stop the stream and then shuts the
 * service down. The notification channel and wake lock are set up once in onCreate, and the wake
 * lock is released in onDestroy.
 */
package com.almenex.news.almenex_video_maker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import androidx.core.content.ContextCompat

import unnamed.NotificationAction
import unnamed.NotificationBuilder

/**
 * Foreground service that keeps a live broadcast running while the app is in
 * the background, showing the stream status in an ongoing notification.
 *
 * Its Stop action sends [STOP_BROADCAST] to this app's package.
 */
class LiveForegroundService : Service() {

    /**
     * The action strings onStartCommand switches on; any other action is ignored.
     */
    companion object {
        const val ACTION_START = "ckn.live.START"
        const val ACTION_UPDATE = "ckn.live.UPDATE"
        const val ACTION_STOP = "ckn.live.STOP"

        /** Broadcast sent to this app's package when Stop is tapped. */
        const val STOP_BROADCAST = "com.almenex.videomaker.LIVE_STOP"

        /**
         * Extra keys written by sendCommand and read back in onStartCommand, which falls back to
         * defaults when one is missing.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_STAGE = "stage"
        const val EXTRA_BITRATE = "bitrate"
        const val EXTRA_FPS = "fps"
        const val EXTRA_SECONDS = "seconds"

        private const val CHANNEL_ID = "ckn_live"
        /**
         * One fixed ID, so each START or UPDATE replaces the same notification instead of adding
         * another.
         */
        private const val NOTIFICATION_ID = 7401

        /** Starts the service in the foreground with [action] and the stream's status values. */
        fun sendCommand(context: Context, action: String, title: String, stage: String, bitrate: Double, fps: Double, seconds: Int) {
            val intent = Intent(context, LiveForegroundService::class.java).setAction(action)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_STAGE, stage)
                .putExtra(EXTRA_BITRATE, bitrate).putExtra(EXTRA_FPS, fps).putExtra(EXTRA_SECONDS, seconds)
            // On Android 8 and later this is a foreground start, so the service must call
            // startForeground soon after; onStartCommand does that for START and UPDATE.
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy; it is null before the first and after the second.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before the first startForeground posts a notification on it.
        createChannel()

        // Partial wake lock, released in onDestroy or after six hours.
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "AlmenexVideoMaker::Live",
        ).apply {
            // Without reference counting, one release frees the lock however many times it was
            // acquired.
            setReferenceCounted(false)
            // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
            acquire(6 * 60 * 60 * 1000L)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action matches no branch, and nothing happens.
        when (intent?.action) {
            ACTION_START, ACTION_UPDATE -> {
                // Repeated calls with the same ID only refresh the shown text. A missing bitrate,
                // fps or seconds value becomes 0, and the text then leaves it out.
                startForeground(
                    NOTIFICATION_ID,
                    buildNotification(
                        title = intent.getStringExtra(EXTRA_TITLE) ?: "Live News Studio",
                        stage = intent.getStringExtra(EXTRA_STAGE) ?: "Connecting",
                        bitrateKbps = intent.getDoubleExtra(EXTRA_BITRATE, 0.0),
                        fps = intent.getDoubleExtra(EXTRA_FPS, 0.0),
                        seconds = intent.getIntExtra(EXTRA_SECONDS, 0),
                    ),
                )
            }
            ACTION_STOP -> {
                // setPackage limits delivery to receivers inside this app.
                sendBroadcast(
                    Intent(STOP_BROADCAST).setPackage(packageName),
                )
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // START_NOT_STICKY: the system does not restart the service after killing it, so no null
        // intent arrives.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        try {
            // The six-hour timeout may already have freed the lock, so isHeld is checked first,
            // and any exception from release is swallowed.
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {
        }
        wakeLock = null
        super.onDestroy()
    }

    private fun buildNotification(
        title: String,
        stage: String,
        bitrateKbps: Double,
        fps: Double,
        seconds: Int,
    ): Notification {
        val openIntent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward instead
            // of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request codes 20 and 21 keep the open and stop PendingIntents distinct.
        val openPending = PendingIntent.getActivity(
            this,
            20,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val stopIntent = Intent(this, LiveForegroundService::class.java)
            .setAction(ACTION_STOP)
        // Tapping Stop sends ACTION_STOP back to this service's onStartCommand.
        val stopPending = PendingIntent.getService(
            this,
            21,
            stopIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Minutes are not wrapped into hours: 125 s gives "02:05" and 3725 s gives "62:05".
        val elapsed = String.format("%02d:%02d", seconds / 60, seconds % 60)
        // Zero values are left out, and toInt truncates. Example: stage "Live", 125 s, 29.97 fps
        // and 2500.6 kbps give "Live • 02:05 • 29 fps • 2500 kbps".
        val stats = buildString {
            append(stage)
            if (seconds > 0) append(" • $elapsed")
            if (fps > 0) append(" • ${fps.toInt()} fps")
            if (bitrateKbps > 0) append(" • ${bitrateKbps.toInt()} kbps")
        }

        val builder = NotificationBuilder(this, CHANNEL_ID)
        builder.contentTitle = NotificationBuilder.limitLength(title)
        builder.contentText = NotificationBuilder.limitLength(stats)
        builder.notification.icon = android.R.drawable.presence_video_online
        builder.addFlag(Notification.FLAG_ONGOING_EVENT)
        // ONLY_ALERT_ONCE stops each status update from alerting again.
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE)
        builder.contentIntent = openPending
        // Priority applies before Android 8; from Android 8 on, the channel's low importance sets
        // the level.
        builder.priority = Notification.PRIORITY_LOW
        builder.actions.add(NotificationAction(android.R.drawable.ic_delete, "Stop", stopPending))
        return builder.build()
    }

    private fun createChannel() {
        // Notification channels exist only from API 26 (Android 8).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Live streaming",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Live News Studio streaming status"
            setShowBadge(false)
        }
        // This runs on every onCreate; when a channel with this ID already exists, the system
        // keeps it and does not create a duplicate.
        manager.createNotificationChannel(channel)
    }
}
