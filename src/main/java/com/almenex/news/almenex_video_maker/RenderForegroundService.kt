/*
 * Shows a video render's progress in a foreground notification and holds a partial wake lock while
 * the service runs. sendCommand puts the title, stage, percentage and ETA into intent extras and
 * starts the service in the foreground. onStartCommand rebuilds the notification under one fixed
 * ID on START or UPDATE, and removes it and stops the service on STOP. CANCEL only broadcasts the
 * request to the app and shows a "Cancelling…" notification; the service keeps running until a
 * STOP arrives. The channel and wake lock are set up in onCreate and the lock is released in
 * onDestroy.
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
 * Foreground service that keeps a video render running while the app is in
 * the background, showing its progress in an ongoing notification.
 *
 * Its Cancel action sends [CANCEL_BROADCAST] to this app's package.
 */
class RenderForegroundService : Service() {
    /**
     * CANCEL differs from STOP: it asks the app to stop rendering but leaves the service and its
     * notification in place.
     */
    companion object {
        const val ACTION_START = "ckn.render.START"
        const val ACTION_UPDATE = "ckn.render.UPDATE"
        const val ACTION_STOP = "ckn.render.STOP"
        const val ACTION_CANCEL = "ckn.render.CANCEL"

        /** Broadcast sent to this app's package when Cancel is tapped. */
        const val CANCEL_BROADCAST = "com.almenex.videomaker.RENDER_CANCEL"

        const val EXTRA_TITLE = "title"
        const val EXTRA_STAGE = "stage"
        /**
         * Progress is a percentage, and the ETA is in whole seconds.
         */
        const val EXTRA_PROGRESS = "progress"
        const val EXTRA_ETA = "etaSeconds"

        private const val CHANNEL_ID = "ckn_render"
        /**
         * One fixed ID, so every update and the cancelling state replace the same notification.
         */
        private const val NOTIFICATION_ID = 7301

        /** Starts the service in the foreground with [action] and the notification's values. */
        fun sendCommand(context: Context, action: String, title: String, stage: String, progress: Int, etaSeconds: Int) {
            val intent = Intent(context, RenderForegroundService::class.java).setAction(action)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_STAGE, stage)
                .putExtra(EXTRA_PROGRESS, progress).putExtra(EXTRA_ETA, etaSeconds)
            // On Android 8 and later the service must call startForeground soon after this; the
            // START, UPDATE and CANCEL branches do.
            ContextCompat.startForegroundService(context, intent)
        }
    }

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createChannel()
        // Partial wake lock, released in onDestroy or after six hours.
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Set here and cleared in onDestroy; stays null outside that span.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlmenexVideoMaker::Render")
            .apply {
                // With reference counting off, the single release in onDestroy frees the lock.
                setReferenceCounted(false)
                // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
                acquire(6 * 60 * 60 * 1000L) // safety cutoff; released in onDestroy
            }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action does nothing.
        when (intent?.action) {
            ACTION_START, ACTION_UPDATE -> {
                // A missing progress or ETA defaults to 0, which gives an indeterminate bar and no
                // ETA text.
                val notification = buildNotification(
                    title = intent.getStringExtra(EXTRA_TITLE) ?: "Rendering video",
                    stage = intent.getStringExtra(EXTRA_STAGE) ?: "Preparing",
                    progress = intent.getIntExtra(EXTRA_PROGRESS, 0),
                    etaSeconds = intent.getIntExtra(EXTRA_ETA, 0),
                    cancelling = false,
                )
                startForeground(NOTIFICATION_ID, notification)
            }
            ACTION_STOP -> {
                // Removes the notification before the service stops itself.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            ACTION_CANCEL -> {
                // The broadcast goes first, then the notification changes. The rebuilt
                // notification passes cancelling = true, which drops the Cancel button so it
                // cannot be tapped twice.
                sendBroadcast(Intent(CANCEL_BROADCAST).setPackage(packageName))
                // Reflect the pending cancel immediately.
                startForeground(
                    NOTIFICATION_ID,
                    buildNotification(
                        title = "Rendering video",
                        stage = "Cancelling…",
                        progress = 0,
                        etaSeconds = 0,
                        cancelling = true,
                    ),
                )
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing the process.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        try {
            // The timeout may already have released the lock, so isHeld is checked first, and
            // exceptions from release are ignored.
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {
        }
        wakeLock = null
        super.onDestroy()
    }

    private fun buildNotification(
        title: String,
        stage: String,
        progress: Int,
        etaSeconds: Int,
        cancelling: Boolean,
    ): Notification {
        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Adds the boolean extra "open_renders" = true to the intent that opens MainActivity.
            putExtra("open_renders", true)
        }
        // Request codes 10 and 11 keep the open and cancel PendingIntents apart; the live service
        // uses 20 and 21.
        val openPending = PendingIntent.getActivity(
            this,
            10,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val cancelIntent = Intent(this, RenderForegroundService::class.java)
            .setAction(ACTION_CANCEL)
        // Tapping Cancel delivers ACTION_CANCEL to this service's onStartCommand.
        val cancelPending = PendingIntent.getService(
            this,
            11,
            cancelIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // The bar and its text are clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        val safeProgress = progress.coerceIn(0, 100)
        // Seconds are shown below one minute; at one minute or more the value is rounded up to
        // whole minutes. For example, 45 gives "~45s left", 61 gives (61+59)/60 = 2, so "~2m
        // left", and 0 or a negative value gives no ETA text.
        val eta = if (etaSeconds > 0) {
            val etaLabel = if (etaSeconds < 60) {
                "${etaSeconds}s"
            } else {
                "${(etaSeconds + 59) / 60}m"
            }
            " • ~$etaLabel left"
        } else ""

        val builder = NotificationBuilder(this, CHANNEL_ID)
        builder.contentTitle = NotificationBuilder.limitLength(title)
        // Example: progress 42, stage "Encoding" and ETA 61 give "42% • Encoding • ~2m left".
        builder.contentText = NotificationBuilder.limitLength("$safeProgress% • $stage$eta")
        builder.notification.icon = android.R.drawable.stat_sys_upload
        builder.addFlag(Notification.FLAG_ONGOING_EVENT)
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE)
        builder.contentIntent = openPending
        builder.priority = Notification.PRIORITY_LOW
        builder.progressMax = 100
        builder.progress = safeProgress
        // The raw value is tested here, not the clamped one, so 0 or -5 gives an indeterminate
        // bar.
        builder.progressIndeterminate = progress <= 0
        if (!cancelling) {
            builder.actions.add(NotificationAction(android.R.drawable.ic_delete, "Cancel", cancelPending))
        }
        return builder.build()
    }

    private fun createChannel() {
        // Channels exist only from API 26 (Android 8).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Video rendering",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Rendering progress and cancel action"
            setShowBadge(false)
        }
        // When this runs again with the same ID, the existing channel is kept rather than
        // duplicated.
        manager.createNotificationChannel(channel)
    }
}
