/*
 * Hosts the Flutter UI and links its Dart code to Android services through method channels.
 * configureFlutterEngine creates every channel and sends each call to a handler that switches on
 * call.method. Most handlers answer Dart at once. Thumbnails and native export run on plain
 * threads, and clearing credentials runs in an IO coroutine; all three post their result back to
 * the main thread. Two one-shot flags, openRendersRequested and liveStopRequested, are set in one
 * place and read-and-reset by a Dart "consume" call. pendingYoutubeResult links an authorize call
 * to the later onActivityResult. onDestroy unregisters the receivers, detaches the helper channels
 * and fails any text-to-speech calls still waiting.
 */
package com.almenex.news.almenex_video_maker

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.StatFs

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.ClearTokenRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.security.MessageDigest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ExportOptions
import unnamed.LiveStopReceiver
import unnamed.RenderCancelReceiver
import unnamed.RenderLayer
import unnamed.TtsManager
import unnamed.UpdateInstaller
import unnamed.runNativeExport

class MainActivity : FlutterActivity() {
    /**
     * These names must match the channels opened on the Dart side. "ckn/native_render" is the only
     * channel named inline rather than through one of these fields.
     */
    private val storageChannel = "ckn/storage"
    private val mediaChannel = "ckn/media"
    private val securityChannel = "ckn/security"
    private val backgroundChannelName = "ckn/background"
    private val liveChannelName = "ckn/live"
    private val youtubeChannelName = "ckn/youtube"
    private val deviceChannelName = "ckn/device"
    /**
     * Every authorize call requests this one scope, built from the top-level constant at the end
     * of the file.
     */
    private val youtubeScopes = listOf(Scope(SCOPE_YOUTUBE_FORCE_SSL))
    /**
     * This request code goes to startIntentSenderForResult. onActivityResult uses it to pick out
     * the consent screen's answer and passes every other result to the superclass.
     */
    private val youtubeAuthRequest = 7402

    /**
     * These channels are public and nullable so they can be reached from outside the class.
     * onNewIntent pushes onOpenRenders through backgroundChannel, and onDestroy sets both fields
     * to null.
     */
    var backgroundChannel: MethodChannel? = null
    var liveChannel: MethodChannel? = null
    private var youtubeChannel: MethodChannel? = null
    private var ttsController: TtsManager? = null
    private var updateInstaller: UpdateInstaller? = null
    /**
     * Holds the Dart result of the one consent screen in progress. While it is set, further
     * authorize calls get "auth_busy". It is cleared in onActivityResult, when the consent intent
     * fails to launch, and in onDestroy.
     */
    private var pendingYoutubeResult: MethodChannel.Result? = null
    /**
     * Latched when the activity is opened with the "open_renders" extra. It stays set until Dart
     * reads and resets it with consumeOpenRenders, so the request is not lost if Dart is not ready
     * yet.
     */
    private var openRendersRequested: Boolean = false
    /**
     * Returned and reset by the live channel's "consumeStop" call. It is public, so it can be set
     * from outside the class.
     */
    var liveStopRequested: Boolean = false

    /**
     * Both receivers are given the activity itself. They are registered in configureFlutterEngine
     * and unregistered in onDestroy.
     */
    private val renderCancelReceiver = RenderCancelReceiver(this)
    private val liveStopReceiver = LiveStopReceiver(this)

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Each channel is stored in a field before its handler is set, so onNewIntent and
        // onDestroy can reach it later.
        val background = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, backgroundChannelName)
        backgroundChannel = background
        background.setMethodCallHandler { call, result -> handleRenderCall(call, result) }
        val cancelFilter = IntentFilter("com.almenex.videomaker.RENDER_CANCEL")
        // The exported-flag overload exists from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this action. Older versions only have the two-argument
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(renderCancelReceiver, cancelFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(renderCancelReceiver, cancelFilter)
        }

        val live = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, liveChannelName)
        liveChannel = live
        live.setMethodCallHandler { call, result -> handleLiveCall(call, result) }
        val stopFilter = IntentFilter("com.almenex.videomaker.LIVE_STOP")
        // Same registration pattern as the render-cancel receiver, here for the live-stop action.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(liveStopReceiver, stopFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(liveStopReceiver, stopFilter)
        }

        val youtube = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, youtubeChannelName)
        youtubeChannel = youtube
        youtube.setMethodCallHandler { call, result -> handleYoutubeCall(call, result) }
        // A launch carrying "open_renders" is kept until Dart calls consumeOpenRenders.
        if (!openRendersRequested) {
            // The comparison with true covers a null intent. The guard above keeps a pending true
            // from being overwritten by false if the engine is configured again before Dart
            // consumes it.
            openRendersRequested = intent?.getBooleanExtra("open_renders", false) == true
        }
        // The "ckn/security" channel answers only deviceInfo.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, securityChannel)
            .setMethodCallHandler { call, result -> handleDeviceInfo(call, result) }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, storageChannel)
            .setMethodCallHandler { call, result -> handleStorageCall(call, result) }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, deviceChannelName)
            .setMethodCallHandler { call, result -> handleStatusCall(call, result) }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "ckn/native_render")
            .setMethodCallHandler { call, result -> handleExportSimple(call, result) }
        // Native video thumbnail extraction.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, mediaChannel)
            .setMethodCallHandler { call, result -> handleThumbnailCall(call, result) }
        // Per-engine text-to-speech and update-installer bridges.
        ttsController = TtsManager(this, flutterEngine.dartExecutor.binaryMessenger)
        // Both helpers get the same messenger. onDestroy later detaches their channels through
        // their channel fields.
        updateInstaller = UpdateInstaller(this, flutterEngine.dartExecutor.binaryMessenger)
    }

    /**
     * Obtain a YouTube access token.
     *
     * When Play services can grant the scope silently it returns an
     * `accessToken`. When the user still has to grant the scope,
     * `hasResolution() == true` and the provided PendingIntent is launched to
     * show the consent screen, but only for an [interactive] request.
     */
    private fun authorizeYoutube(result: MethodChannel.Result, interactive: Boolean) {
        // Only one consent screen can be tracked, because pendingYoutubeResult holds a single
        // result. Even a silent, non-interactive request is refused while the slot is taken.
        if (pendingYoutubeResult != null) {
            result.error("auth_busy", "A Google authorization request is already open.", null)
            return
        }
        // The request names only the YouTube scope and sets no account.
        val request = AuthorizationRequest.builder()
            .setRequestedScopes(youtubeScopes)
            .build()
        try {
            // authorize is asynchronous, and exactly one of its listeners answers Dart. The outer
            // catch only covers exceptions thrown while getting the client or starting the call.
            Identity.getAuthorizationClient(this)
                .authorize(request)
                .addOnSuccessListener { authResult ->
                    if (authResult.hasResolution()) {
                        // A non-interactive caller gets a success map with needsConsent instead of
                        // an error. Dart can then tell "consent required" apart from a real
                        // failure without any UI being shown.
                        if (!interactive) {
                            result.success(mapOf("needsConsent" to true))
                            return@addOnSuccessListener
                        }
                        val consent = authResult.pendingIntent
                        if (consent == null) {
                            result.error("auth_failed", "Google did not return a consent screen.", null)
                            return@addOnSuccessListener
                        }
                        // Two calls can both pass the check above before Play services answers
                        // either, so the slot is checked again here.
                        if (pendingYoutubeResult != null) {
                            result.error("auth_busy", "A Google authorization request is already open.", null)
                            return@addOnSuccessListener
                        }
                        // The result is stored before the launch so onActivityResult can find it.
                        // It is cleared again if the launch throws, so the slot does not stay
                        // blocked.
                        pendingYoutubeResult = result
                        try {
                            // This call does not answer Dart. The user's choice arrives later in
                            // onActivityResult under youtubeAuthRequest.
                            @Suppress("DEPRECATION")
                            startIntentSenderForResult(consent.intentSender, youtubeAuthRequest, null, 0, 0, 0)
                        } catch (_: Exception) {
                            pendingYoutubeResult = null
                            result.error("auth_failed", "Could not open Google sign-in.", null)
                        }
                        return@addOnSuccessListener
                    }
                    // No consent was needed, so the token comes straight from authResult.
                    // expiresIn is the fixed 3300 used here and in onActivityResult; it is not
                    // read from the response.
                    val token = authResult.accessToken
                    if (!token.isNullOrEmpty()) {
                        result.success(mapOf("accessToken" to token, "expiresIn" to 3300))
                    } else {
                        result.error("auth_failed", "Google did not return an access token.", null)
                    }
                }
                .addOnFailureListener {
                    // Any task failure gets the same generic message. The exception from the task
                    // is not passed on to Dart.
                    result.error(
                        "auth_failed",
                        "Google authorization failed. Check Google Play services and try again.",
                        null,
                    )
                }
        } catch (e: Exception) {
            // Play services itself is absent/unusable on this device.
            result.error("auth_failed", "Google Play services is not available on this device.", null)
        }
    }

    /** Foreground-service notification bridge for renders. */
    private fun handleRenderCall(call: MethodCall, result: MethodChannel.Result) {
        val ctx: Context = this
        when (call.method) {
            "start" -> {
                // Missing arguments fall back to fixed English strings, so a bare start call still
                // shows a title and a stage.
                val title = call.argument<String>("title") ?: "Rendering video"
                val stage = call.argument<String>("stage") ?: "Preparing media"
                // Start always sends 0 progress and 0 ETA. Update always sends the title
                // "Rendering video", so a custom title given at start is replaced on the first
                // update.
                RenderForegroundService.sendCommand(ctx, "ckn.render.START", title, stage, 0, 0)
                result.success(true)
            }
            "update" -> {
                val stage = call.argument<String>("stage") ?: "Rendering"
                // A missing progress or etaSeconds becomes 0.
                val progress = call.argument<Int>("progress") ?: 0
                val eta = call.argument<Int>("etaSeconds") ?: 0
                RenderForegroundService.sendCommand(ctx, "ckn.render.UPDATE", "Rendering video", stage, progress, eta)
                result.success(true)
            }
            "stop" -> {
                // Stop is sent as a plain startService intent rather than through sendCommand. Any
                // exception is swallowed, so Dart always gets true.
                val intent = Intent(ctx, RenderForegroundService::class.java)
                intent.action = "ckn.render.STOP"
                try { startService(intent) } catch (_: Exception) {}
                result.success(true)
            }
            "consumeOpenRenders" -> {
                // Read-and-reset: the first consumeOpenRenders after a request returns true, and
                // later ones return false until another "open_renders" intent arrives.
                val requested = openRendersRequested
                openRendersRequested = false
                result.success(requested)
            }
            "requestNotificationPermission" -> {
                // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older
                // versions skip the prompt. The reply is always true and does not say whether the
                // user granted it, because the grant arrives later through the permission
                // callback.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        7302,
                    )
                }
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    /** Live-stream foreground-service notification bridge. */
    private fun handleLiveCall(call: MethodCall, result: MethodChannel.Result) {
        val ctx: Context = this
        when (call.method) {
            "start" -> {
                val title = call.argument<String>("title") ?: "Live News Studio"
                // Start always shows the stage "Connecting" with zero bitrate, fps and seconds.
                // Later update calls supply the live values.
                LiveForegroundService.sendCommand(ctx, "ckn.live.START", title, "Connecting", 0.0, 0.0, 0)
                result.success(true)
            }
            "update" -> {
                val title = call.argument<String>("title") ?: "Live News Studio"
                val stage = call.argument<String>("stage") ?: "LIVE"
                // Bitrate and fps are read as Double and seconds as Int. Missing values become 0,
                // and missing strings fall back to "Live News Studio" and "LIVE".
                val bitrate = call.argument<Double>("bitrate") ?: 0.0
                val fps = call.argument<Double>("fps") ?: 0.0
                val seconds = call.argument<Int>("seconds") ?: 0
                LiveForegroundService.sendCommand(ctx, "ckn.live.UPDATE", title, stage, bitrate, fps, seconds)
                result.success(true)
            }
            "stop" -> {
                // Stop works like the render stop: a plain intent, exceptions swallowed, always
                // true.
                val intent = Intent(ctx, LiveForegroundService::class.java)
                intent.action = "ckn.live.STOP"
                try { startService(intent) } catch (_: Exception) {}
                result.success(true)
            }
            "consumeStop" -> {
                // Read-and-reset, as with consumeOpenRenders: one true per stop request.
                val stop = liveStopRequested
                liveStopRequested = false
                result.success(stop)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * YouTube Google-account authorization via Google Play services
     * (com.google.android.gms.auth.api.identity). Returns a short-lived OAuth
     * access token to Dart.
     */
    private fun handleYoutubeCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "authorize" -> {
                // interactive defaults to true, so a call without the argument may show the
                // consent screen.
                val interactive = call.argument<Boolean>("interactive") ?: true
                authorizeYoutube(result, interactive)
            }
            "clearToken" -> {
                val token = call.argument<String>("token")
                // A missing or empty token answers false without contacting Play services.
                if (token.isNullOrEmpty()) {
                    result.success(false)
                } else {
                    try {
                        // A task failure and an exception thrown while starting the call both map
                        // to false. Dart only learns whether clearing succeeded.
                        Identity
                            .getAuthorizationClient(this)
                            .clearToken(
                                ClearTokenRequest
                                    .builder()
                                    .setToken(token)
                                    .build(),
                            )
                            .addOnSuccessListener { result.success(true) }
                            .addOnFailureListener { result.success(false) }
                    } catch (_: Exception) { result.success(false) }
                }
            }
            "clearCredentials" -> {
                // Clear the saved credential state off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    // clearCredentialState is a suspend function, so it runs inside the coroutine.
                    // Any exception it throws becomes false.
                    val cleared = try {
                        CredentialManager.create(this@MainActivity)
                            .clearCredentialState(ClearCredentialStateRequest())
                        true
                    } catch (_: Exception) { false }
                    // The reply is posted on the main dispatcher, because Flutter results must be
                    // answered on the platform thread.
                    withContext(Dispatchers.Main) { result.success(cleared) }
                }
            }
            else -> result.notImplemented()
        }
    }

    private fun handleStorageCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "freeBytes" -> try {
                // Measures the filesystem that holds filesDir as block size times available
                // blocks; for example, 4096 × 1,000,000 gives 4,096,000,000 bytes. Errors return
                // -1, so Dart can tell a failure apart from a full disk reporting 0.
                val s = StatFs(filesDir.absolutePath)
                result.success(s.blockSizeLong * s.availableBlocksLong)
            } catch (_: Exception) { result.success(-1L) }
            else -> result.notImplemented()
        }
    }

    private fun handleStatusCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "status" -> try {
                val bm = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                // Battery capacity is capped at 100. coerceAtMost leaves every lower value
                // unchanged, including negative ones.
                val level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).coerceAtMost(100)
                val charging = bm.isCharging
                val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                // currentThermalStatus exists from API 29 (Q). Earlier devices report 0.
                val thermal = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    pm.currentThermalStatus
                } else 0
                // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
                // without subscribing to anything. Missing data gives 0.
                val tempRaw = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    ?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so a raw 315 is sent as
                // 31.5. Any exception in this branch answers null instead of a map.
                result.success(mapOf(
                    "battery" to level,
                    "charging" to charging,
                    "thermal" to thermal,
                    "temperature" to (tempRaw / 10.0),
                ))
            } catch (_: Exception) { result.success(null) }
            "capabilities" -> try {
                val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo()
                // getMemoryInfo fills mi in place, and totalMem is read from it below.
                am.getMemoryInfo(mi)
                val rt = Runtime.getRuntime()
                // Does this device have an H.264 encoder?
                val h264Encoder = try {
                    // Scans REGULAR_CODECS for any encoder that lists video/avc. A failure of this
                    // query only sets false and does not fail the whole capabilities call.
                    MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                        info.isEncoder && info.supportedTypes.any {
                            it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true)
                        }
                    }
                } catch (_: Exception) { false }
                // Byte counts become whole mebibytes by integer division; for example, a totalMem
                // of 3,221,225,472 becomes 3072. maxMemory is this process's heap limit, not the
                // device's RAM.
                result.success(mapOf(
                    "sdk" to android.os.Build.VERSION.SDK_INT,
                    "totalMemMb" to (mi.totalMem / (1024L * 1024L)),
                    "maxMemoryMb" to (rt.maxMemory() / (1024L * 1024L)),
                    "lowRam" to am.isLowRamDevice,
                    "abis" to android.os.Build.SUPPORTED_ABIS.toList(),
                    "h264Encoder" to h264Encoder,
                ))
            } catch (_: Exception) { result.success(null) }
            else -> result.notImplemented()
        }
    }

    private fun handleThumbnailCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "thumbnail" -> {
                val path = call.argument<String>("path")
                // The width defaults to 320 px. createThumbnail derives the height from the
                // frame's aspect ratio.
                val width = call.argument<Int>("width") ?: 320
                // A missing path answers null rather than an error, the same reply as a failed
                // decode.
                if (path == null) { result.success(null); return }
                // Decode off the main thread.
                Thread { createThumbnail(path, width, result) }.start()
            }
            else -> result.notImplemented()
        }
    }

    private fun createThumbnail(path: String, width: Int, result: MethodChannel.Result) {
        // The retriever is declared outside the try so the finally block can release it even when
        // setDataSource throws.
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(path)
            // Grab a frame ~1 s in, falling back to the start.
            var frame = retriever.getFrameAtTime(
                1_000_000L,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
            )
            // The one-second frame can be null, for example on clips shorter than that. The retry
            // at 0 takes the sync frame nearest the start.
            if (frame == null) frame = retriever.getFrameAtTime(
                0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            if (frame == null) { runOnUiThread { result.success(null) }; return }
            // Scaling keeps the aspect ratio. A 1920×1080 frame asked at width 320 gets a scale of
            // 1/6 and a height of 180; very wide frames still get a height of at least 1.
            val scale = width.toFloat() / frame.width
            val height = (frame.height * scale).toInt().coerceAtLeast(1)
            val scaled = Bitmap.createScaledBitmap(frame, width, height, true)
            // The current-millis suffix gives each call a new file in cacheDir. Nothing here
            // deletes these files.
            val out = File(cacheDir, "ckn_thumb_${System.currentTimeMillis()}.jpg")
            // JPEG quality is 82. use closes the stream even if compress throws.
            out.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 82, it) }
            // createScaledBitmap may return the source bitmap itself, so scaled is recycled only
            // when it is a separate object; this keeps frame from being recycled twice.
            if (scaled !== frame) scaled.recycle()
            frame.recycle()
            // Each path answers Dart exactly once on the UI thread: with the file path, with null
            // when there is no frame, or with null on any exception.
            runOnUiThread { result.success(out.absolutePath) }
        } catch (_: Exception) {
            runOnUiThread { result.success(null) }
        } finally {
            // Release errors are ignored so they cannot replace the answer already sent.
            try { retriever?.release() } catch (_: Exception) {}
        }
    }

    /**
     * Native export. Runs the renderer off the main thread and returns its
     * result map to Dart.
     */
    private fun handleExportSimple(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "exportSimple" -> {
                @Suppress("UNCHECKED_CAST")
                val args = (call.arguments as? Map<String, Any?>) ?: emptyMap()
                val input = args["input"]?.toString() ?: ""
                val output = args["output"]?.toString() ?: ""
                // Dart numbers may arrive as Int, Long or Double, so each goes through Number. The
                // defaults are start 0, duration 0, 1920×1080, 9,000,000 bps and 30 fps.
                val startMs = (args["startMs"] as? Number)?.toLong() ?: 0L
                val durationMs = (args["durationMs"] as? Number)?.toLong() ?: 0L
                val width = (args["width"] as? Number)?.toInt() ?: 1920
                val height = (args["height"] as? Number)?.toInt() ?: 1080
                val bitrate = (args["bitrate"] as? Number)?.toInt() ?: 9_000_000
                val fps = (args["fps"] as? Number)?.toInt() ?: 30
                // Entries that are not maps are dropped. After conversion, layers with an empty
                // path or a width or height not above 0 are removed; a layer with width 0, for
                // example, never reaches the renderer. Opacity defaults to 1.
                val layers = (args["layers"] as? List<*>)
                    ?.filterIsInstance<Map<String, Any?>>()
                    ?.map { l ->
                        RenderLayer(
                            path = l["path"]?.toString() ?: "",
                            x = (l["x"] as? Number)?.toFloat() ?: 0f,
                            y = (l["y"] as? Number)?.toFloat() ?: 0f,
                            width = (l["width"] as? Number)?.toFloat() ?: 0f,
                            height = (l["height"] as? Number)?.toFloat() ?: 0f,
                            scrollSpeed = (l["scrollSpeed"] as? Number)?.toFloat() ?: 0f,
                            scrollPeriod = (l["scrollPeriod"] as? Number)?.toFloat() ?: 0f,
                            moveSpeed = (l["moveSpeed"] as? Number)?.toFloat() ?: 0f,
                            movePeriod = (l["movePeriod"] as? Number)?.toFloat() ?: 0f,
                            opacity = (l["opacity"] as? Number)?.toFloat() ?: 1f,
                        )
                    }
                    ?.filter { it.path.isNotEmpty() && it.width > 0f && it.height > 0f }
                    ?: emptyList()
                // Validated after parsing. The error is returned synchronously, before any thread
                // starts.
                if (input.isEmpty() || output.isEmpty()) {
                    result.error("native_render", "input/output missing", null); return
                }
                // The export blocks this worker thread, not the UI. Banner fields are read from
                // args inside the thread, and bannerPath stays null when it is absent.
                Thread {
                    val options = ExportOptions(
                        input = input,
                        output = output,
                        startMs = startMs,
                        durationMs = durationMs,
                        width = width,
                        height = height,
                        videoBitrate = bitrate,
                        fps = fps,
                        layers = layers,
                        bannerPath = args["bannerPath"]?.toString(),
                        bannerX = (args["bannerX"] as? Number)?.toFloat() ?: 0f,
                        bannerY = (args["bannerY"] as? Number)?.toFloat() ?: 0f,
                        bannerWidth = (args["bannerWidth"] as? Number)?.toFloat() ?: 0f,
                        bannerHeight = (args["bannerHeight"] as? Number)?.toFloat() ?: 0f,
                    )
                    val exportResult = runNativeExport(options)
                    // runNativeExport's map is passed to Dart unchanged, on the UI thread.
                    runOnUiThread { result.success(exportResult) }
                }.start()
            }
            else -> result.notImplemented()
        }
    }

    // Signing certificate and device integrity signals.
    private fun handleDeviceInfo(call: MethodCall, result: MethodChannel.Result) {
        // Every signal is computed fresh on each call; nothing is cached.
        when (call.method) {
            "deviceInfo" -> result.success(mapOf(
                "signatureSha256" to signingCertificateSha256(),
                "debuggable" to isDebuggable(),
                "emulator" to isProbablyEmulator(),
                "rooted" to hasRootSignals(),
            ))
            else -> result.notImplemented()
        }
    }

    /**
     * Returns true if any listed su path exists, or otherwise if the build tags contain
     * "test-keys". These are heuristic signals, not proof.
     */
    private fun hasRootSignals(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk", "/system/xbin/su", "/system/bin/su",
            "/sbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/data/local/su", "/su/bin/su", "/magisk/.core/bin/su",
        )
        if (paths.any { File(it).exists() }) return true
        // TAGS can be null, which yields false.
        return try { android.os.Build.TAGS?.contains("test-keys") == true } catch (_: Exception) { false }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in this app's own ApplicationInfo flags.
     */
    private fun isDebuggable(): Boolean = try {
        (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
    } catch (_: Exception) { false }

    /**
     * Compares lowercased build strings against emulator markers; a single match on any field
     * returns true.
     */
    private fun isProbablyEmulator(): Boolean {
        val f = android.os.Build.FINGERPRINT.lowercase()
        val m = android.os.Build.MODEL.lowercase()
        val p = android.os.Build.PRODUCT.lowercase()
        val h = android.os.Build.HARDWARE.lowercase()
        return f.startsWith("generic") || f.contains("emulator") ||
            m.contains("google_sdk") || m.contains("emulator") || m.contains("android sdk built for") ||
            p.contains("sdk_gphone") || p.contains("emulator") ||
            h.contains("goldfish") || h.contains("ranchu")
    }

    /**
     * Takes the first signer's certificate bytes, hashes them with SHA-256 and hex-encodes each
     * byte as two lowercase digits, so the 32-byte digest becomes 64 characters. Returns an empty
     * string when there is no signer or on any error.
     */
    private fun signingCertificateSha256(): String {
        return try {
            // API 28 (P) and later use signing certificates; older releases fall back to the
            // deprecated signatures field.
            val info = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            }
            val signatures = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                info.signatures
            }
            // Only the first signer is hashed, even when several are present.
            val certificate = signatures?.firstOrNull()?.toByteArray() ?: return ""
            MessageDigest.getInstance("SHA-256")
                .digest(certificate)
                .joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Cleans up in a set order: receivers first, then channels, helpers and pending state, and the
     * superclass last.
     */
    override fun onDestroy() {
        // Unhook the notification receivers, method channels and per-engine
        // controllers.
        try { unregisterReceiver(renderCancelReceiver) } catch (_: Exception) {}
        try { unregisterReceiver(liveStopReceiver) } catch (_: Exception) {}
        backgroundChannel = null
        liveChannel = null
        youtubeChannel = null
        // The pending map is captured, then the handler is detached so no new TTS calls arrive.
        // Each waiting result is failed with "cancelled" before the engine is stopped and shut
        // down.
        ttsController?.let { controller ->
            val pending = controller.pendingResults
            try { controller.channel.setMethodCallHandler(null) } catch (_: Exception) {}
            pending.values.forEach { r ->
                try { r.error("cancelled", "TTS was stopped.", null) } catch (_: Exception) {}
            }
            // Clearing the map keeps a later callback from answering a result that was already
            // failed here.
            pending.clear()
            try { controller.tts?.stop(); controller.tts?.shutdown() } catch (_: Exception) {}
            controller.tts = null
        }
        ttsController = null
        updateInstaller?.let { installer ->
            try { installer.channel.setMethodCallHandler(null) } catch (_: Exception) {}
        }
        // Only the installer's channel is detached. It has no pending results to fail here.
        updateInstaller = null
        pendingYoutubeResult = null
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the YouTube consent code is handled here. Every other request code goes to the
        // superclass.
        if (requestCode != youtubeAuthRequest) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // With no pending result, for example after onDestroy, there is nobody to answer, so it
        // returns quietly. Otherwise the slot is cleared before answering so a new authorize can
        // start.
        val pending = pendingYoutubeResult ?: return
        pendingYoutubeResult = null
        // Dismissal or missing data gives "auth_cancelled", which Dart can tell apart from
        // "auth_failed".
        if (resultCode != Activity.RESULT_OK || data == null) {
            pending.error("auth_cancelled", "Google sign-in was cancelled.", null)
            return
        }
        try {
            // The granted token is read from the consent screen's returned intent.
            val authResult = Identity
                .getAuthorizationClient(this)
                .getAuthorizationResultFromIntent(data)
            val token = authResult.accessToken
            if (token.isNullOrEmpty()) {
                pending.error("auth_failed", "Google did not return an access token.", null)
            } else {
                pending.success(mapOf("accessToken" to token, "expiresIn" to 3300))
            }
        } catch (_: Exception) {
            pending.error("auth_failed", "Google sign-in could not be completed.", null)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see this intent and not the one the activity was
        // launched with.
        setIntent(intent)
        // Tell Dart right away if the channel is attached; openRendersRequested
        // keeps the request for consumeOpenRenders.
        if (intent.getBooleanExtra("open_renders", false)) {
            // The flag is set even when invokeMethod succeeds, so Dart can also pick up the
            // request later through consumeOpenRenders.
            openRendersRequested = true
            try {
                backgroundChannel?.invokeMethod("onOpenRenders", null)
            } catch (_: Exception) {
            }
        }
    }
}

/**
 * The scope string wrapped in Scope for youtubeScopes. Being top-level and private, it is visible
 * only in this file.
 */
private const val SCOPE_YOUTUBE_FORCE_SSL = "https://www.googleapis.com/auth/youtube.force-ssl"
