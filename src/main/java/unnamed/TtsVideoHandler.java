/*
 * Serves Flutter method-channel calls for two features and also adapts several single-method
 * interfaces onto one object. With kind 1, onMethodCall drives a TtsManager: it lists voices,
 * opens speech settings, stops speech and writes synthesized speech to a file. Otherwise it drives
 * an UpdateInstaller: it returns a cache folder, checks and opens install permission, and
 * validates a downloaded APK before handing it to the system installer. Each branch answers the
 * MethodChannel.Result once, except two cases that leave it with the manager's queue or pending
 * map.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.LongSparseArray;
import android.view.View;

import androidx.core.content.FileProvider;

import com.almenex.news.almenex_video_maker.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.videoplayer.VideoPlayer;
import io.flutter.plugins.videoplayer.platformview.PlatformVideoViewFactory;
import io.flutter.util.ViewUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * One handler object whose behaviour depends on kind. In onMethodCall, kind 1 treats target as a
 * TtsManager and any other kind treats it as an UpdateInstaller. The other interface methods cast
 * target without checking kind, so target's type must match the interface the object is used
 * through.
 */
public final class TtsVideoHandler implements Consumer, MethodChannel.MethodCallHandler, InputHandler, PlatformVideoViewFactory.VideoPlayerProvider, ViewUtils.ViewVisitor {
    /**
     * Selects the branch in onMethodCall: 1 for speech, any other value for update installing.
     */
    public final int kind;
    /**
     * Its runtime type must match the interface or branch in use, or the cast there throws
     * ClassCastException.
     */
    public final Object target;

    public TtsVideoHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handle(long id, ByteReaderInput input) {
        // The id and input pass through unchanged, with the destination read from the target as an
        // InputRouteConfig.
        InputRouter.route(id, input, ((InputRouteConfig) this.target).destination);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        long longVersionCode;
        switch (this.kind) {
            case 1: {
                TtsManager manager = (TtsManager) this.target;
                String method = methodCall.method;
                // A null method name skips the switch and goes straight to notImplemented.
                if (method != null) {
                    switch (method) {
                        case "available": {
                            // Voices are returned at once when the engine is ready or has failed
                            // to start, so a failed start still gets an answer instead of a wait.
                            if (manager.ready || manager.initError != null) {
                                result.success(manager.listVoices());
                                return;
                            } else {
                                // Otherwise the result waits in the manager's queue, and a
                                // DeferredTask carrying code 10 and the same result is posted to
                                // run on the main handler after 8000 ms.
                                manager.queue.add(result);
                                manager.mainHandler.postDelayed(new DeferredTask(manager, 10, result), 8000L);
                                return;
                            }
                        }
                        case "openSettings": {
                            Context context = manager.activity;
                            // Tries the dedicated TTS settings screen first; any exception, such
                            // as no activity handling that action, moves on to the accessibility
                            // settings screen.
                            try {
                                Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity
                                // from a context that may not be an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                result.success(Boolean.TRUE);
                                return;
                            } catch (Exception ignored) {
                                try {
                                    Intent fallbackIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                    fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(fallbackIntent);
                                    result.success(Boolean.TRUE);
                                    return;
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "Could not open TTS settings.";
                                    }
                                    result.error("settings", message, null);
                                    return;
                                }
                            }
                        }
                        case "stop": {
                            // The engine may not exist yet; stop is then skipped, but the call
                            // still reports true.
                            TextToSpeech textToSpeech = manager.tts;
                            if (textToSpeech != null) {
                                textToSpeech.stop();
                            }
                            result.success(Boolean.TRUE);
                            return;
                        }
                        case "synthesize": {
                            Map pending = manager.pendingResults;
                            String text = (String) methodCall.argument("text");
                            // Text and path are trimmed and a missing argument becomes an empty
                            // string, so both null and whitespace-only values fail the checks
                            // below; the voice name defaults to empty the same way.
                            if (text != null) {
                                text = StringsKt.trim((CharSequence) text).toString();
                            }
                            if (text == null) {
                                text = "";
                            }
                            String path = (String) methodCall.argument("path");
                            if (path != null) {
                                path = StringsKt.trim((CharSequence) path).toString();
                            }
                            if (path == null) {
                                path = "";
                            }
                            String voiceArgument = (String) methodCall.argument("voice");
                            String voiceName = "";
                            if (voiceArgument != null) {
                                voiceName = StringsKt.trim((CharSequence) voiceArgument).toString();
                            }
                            // Text is checked before the path, so a call missing both gets only
                            // the "empty" error.
                            if (text.length() == 0) {
                                result.error("empty", "Enter the Hindi text to generate.", null);
                                return;
                            }
                            if (path.length() == 0) {
                                result.error("path", "No output path was supplied.", null);
                                return;
                            }
                            TextToSpeech textToSpeech = manager.tts;
                            // Without a ready engine this block is skipped and the call ends in
                            // the not_ready error below.
                            if (manager.ready && textToSpeech != null) {
                                try {
                                    // A named voice is matched by exact name against getVoices; if
                                    // none matches, setVoice is not called and the engine keeps
                                    // whatever voice it last had.
                                    if (voiceName.length() > 0) {
                                        Voice voice = null;
                                        Iterable<Voice> voices = textToSpeech.getVoices();
                                        if (voices != null) {
                                            Iterator<Voice> it = voices.iterator();
                                            while (it.hasNext()) {
                                                Voice next = it.next();
                                                if (Objects.equals(next.getName(), voiceName)) {
                                                    voice = next;
                                                    break;
                                                }
                                            }
                                        }
                                        if (voice != null) {
                                            textToSpeech.setVoice(voice);
                                        }
                                    } else {
                                        // With no name given, a voice from findHindiVoice is used;
                                        // if it finds none, configureLanguage is called instead.
                                        Voice preferredVoice = TtsManager.findHindiVoice(manager);
                                        if (preferredVoice != null) {
                                            textToSpeech.setVoice(preferredVoice);
                                        } else {
                                            manager.configureLanguage();
                                        }
                                    }
                                    File outputFile = new File(path);
                                    File parentFile = outputFile.getParentFile();
                                    // getParentFile is null for a bare file name, and then no
                                    // folders are created.
                                    if (parentFile != null) {
                                        parentFile.mkdirs();
                                    }
                                    // An old file at the path is deleted first, so it is not left
                                    // in place from an earlier run.
                                    if (outputFile.exists()) {
                                        outputFile.delete();
                                    }
                                    // The ID joins a fixed prefix with the current time in
                                    // milliseconds.
                                    String utteranceId = "ckn_tts_" + System.currentTimeMillis();
                                    // The result is stored under this ID before the request is
                                    // made; on success it stays there and this method does not
                                    // answer it.
                                    pending.put(utteranceId, result);
                                    Bundle bundle = new Bundle();
                                    // 1.0 is the top of the engine's 0 to 1 volume range.
                                    bundle.putFloat("volume", 1.0f);
                                    // The return value only says whether the request was
                                    // queued. The audio itself is written later.
                                    int status = textToSpeech.synthesizeToFile(text, bundle, outputFile, utteranceId);
                                    // On rejection the ID is taken out of the map before the error
                                    // is sent, so the stored result is not left behind.
                                    if (status != TextToSpeech.SUCCESS) {
                                        pending.remove(utteranceId);
                                        result.error("engine", "The device TTS engine rejected the script. Try a shorter script or another voice.", null);
                                        return;
                                    }
                                    return;
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "Could not generate speech.";
                                    }
                                    result.error("tts", message, null);
                                    return;
                                }
                            }
                            // The init error, when set, becomes the message so the caller sees why
                            // the engine did not start; otherwise a retry message is sent.
                            String initError = manager.initError;
                            result.error("not_ready", initError == null ? "The device Text-to-Speech engine is still starting. Try again." : initError, null);
                            return;
                        }
                    }
                }
                // Reached for a null method or an unknown name.
                result.notImplemented();
                return;
            }
            default: {
                UpdateInstaller updater = (UpdateInstaller) this.target;
                MainActivity mainActivity = updater.activity;
                String method = methodCall.method;
                if (method != null) {
                    // Starts null and is reused: updateDir sends it as is, so null means the
                    // folder could not be made, and installApk stores the trimmed path in it.
                    String resultPath = null;
                    switch (method) {
                        case "updateDir":
                            try {
                                File updatesDir = new File(mainActivity.getCacheDir(), "updates");
                                // exists is checked first because mkdirs returns false for a
                                // folder that is already there.
                                if (updatesDir.exists() || updatesDir.mkdirs()) {
                                    resultPath = updatesDir.getAbsolutePath();
                                }
                            } catch (Exception ignored) {
                            }
                            result.success(resultPath);
                            return;
                        case "openInstallSettings":
                            // Sends back whatever openInstallSettings returns.
                            result.success(updater.openInstallSettings());
                            return;
                        case "canInstall":
                            boolean canInstall;
                            // canRequestPackageInstalls exists only from API 26, so older versions
                            // report true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                canInstall = mainActivity.getPackageManager().canRequestPackageInstalls();
                            } else {
                                canInstall = true;
                            }
                            result.success(canInstall);
                            return;
                        case "installApk":
                            String pathArgument = (String) methodCall.argument("path");
                            if (pathArgument != null) {
                                resultPath = StringsKt.trim((CharSequence) pathArgument).toString();
                            }
                            String apkPath = "";
                            if (resultPath != null) {
                                apkPath = resultPath;
                            }
                            // Every installApk outcome, failures included, goes through
                            // result.success as a map whose "status" is invalid, permission,
                            // opened or error, never through result.error.
                            if (apkPath.length() == 0) {
                                kotlin.Pair[] missingPath = {TuplesKt.to("status", "invalid"), TuplesKt.to("message", "The update file path is missing.")};
                                result.success(MapsKt.mapOf(missingPath));
                                return;
                            }
                            File apkFile = new File(apkPath);
                            // A missing file, or one under 1024 bytes, is refused before any
                            // parsing; a 900-byte download, for example, gets the "missing or
                            // empty" map.
                            if (apkFile.exists() && apkFile.length() >= 1024) {
                                PackageManager packageManager = mainActivity.getPackageManager();
                                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                                String archivePackage;
                                // Null archive info or an empty package name means the file could
                                // not be read as an APK, which falls through to the "not a valid
                                // Android APK" map.
                                if (packageArchiveInfo != null && (archivePackage = packageArchiveInfo.packageName) != null && archivePackage.length() != 0) {
                                    // The APK must be for this same app; when it is not, its
                                    // package name is sent back.
                                    if (!Objects.equals(packageArchiveInfo.packageName, mainActivity.getPackageName())) {
                                        kotlin.Pair[] otherApp = {TuplesKt.to("status", "invalid"), TuplesKt.to("message", "The downloaded APK belongs to a different app."), TuplesKt.to("package", packageArchiveInfo.packageName)};
                                        result.success(MapsKt.mapOf(otherApp));
                                        return;
                                    }
                                    // getLongVersionCode exists from API 28; older versions read
                                    // the int versionCode.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        longVersionCode = packageArchiveInfo.getLongVersionCode();
                                    } else {
                                        longVersionCode = packageArchiveInfo.versionCode;
                                    }
                                    // If reading the installed version throws, it stays 0, so any
                                    // archive with a positive version code passes the check below.
                                    long installedVersionCode = 0;
                                    try {
                                        PackageInfo packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), 0);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                            installedVersionCode = packageInfo.getLongVersionCode();
                                        } else {
                                            installedVersionCode = packageInfo.versionCode;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    // Equal codes are refused too: an archive at 42 against an
                                    // installed 42 gets "not newer", while 43 goes on.
                                    if (longVersionCode <= installedVersionCode) {
                                        kotlin.Pair[] notNewer = {TuplesKt.to("status", "invalid"), TuplesKt.to("message", "The downloaded APK is not newer than the installed app."), TuplesKt.to("package", packageArchiveInfo.packageName), TuplesKt.to("versionCode", longVersionCode)};
                                        result.success(MapsKt.mapOf(notNewer));
                                        return;
                                    }
                                    boolean needsPermission;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        needsPermission = !mainActivity.getPackageManager().canRequestPackageInstalls();
                                    } else {
                                        needsPermission = false;
                                    }
                                    // The settings screen is opened and the caller is asked to try
                                    // again; no install starts in this call.
                                    if (needsPermission) {
                                        updater.openInstallSettings();
                                        kotlin.Pair[] permission = {TuplesKt.to("status", "permission"), TuplesKt.to("message", "Allow News Video Maker to install this update, then tap Install again."), TuplesKt.to("package", packageArchiveInfo.packageName), TuplesKt.to("versionCode", longVersionCode)};
                                        result.success(MapsKt.mapOf(permission));
                                        return;
                                    }
                                    try {
                                        // The authority is the package name plus ".fileprovider"
                                        // and must match a FileProvider configured for the app, or
                                        // getUriForFile throws and the error map is sent.
                                        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", apkFile);
                                        Intent installIntent = new Intent("android.intent.action.VIEW");
                                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read
                                        // the content URI.
                                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // NEW_TASK is added as for the settings intents, since the
                                        // context may not be treated as an activity stack.
                                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mainActivity.startActivity(installIntent);
                                        kotlin.Pair[] opened = {TuplesKt.to("status", "opened"), TuplesKt.to("package", packageArchiveInfo.packageName), TuplesKt.to("versionCode", longVersionCode)};
                                        // "opened" only means the installer screen was started;
                                        // the install itself happens outside this code.
                                        result.success(MapsKt.mapOf(opened));
                                        return;
                                    } catch (Exception e) {
                                        // The error map carries only status and message, without
                                        // package or version code.
                                        kotlin.Pair[] failure = new kotlin.Pair[2];
                                        failure[0] = TuplesKt.to("status", "error");
                                        String message = e.getMessage();
                                        String errorMessage;
                                        if (message != null) {
                                            errorMessage = message;
                                        } else {
                                            errorMessage = "The Android package installer could not be opened.";
                                        }
                                        failure[1] = TuplesKt.to("message", errorMessage);
                                        result.success(MapsKt.mapOf(failure));
                                        return;
                                    }
                                }
                                kotlin.Pair[] notApk = {TuplesKt.to("status", "invalid"), TuplesKt.to("message", "The downloaded file is not a valid Android APK.")};
                                result.success(MapsKt.mapOf(notApk));
                                return;
                            }
                            kotlin.Pair[] missingFile = {TuplesKt.to("status", "invalid"), TuplesKt.to("message", "The downloaded update file is missing or empty.")};
                            result.success(MapsKt.mapOf(missingFile));
                            return;
                    }
                }
                result.notImplemented();
                return;
            }
        }
    }

    @Override
    public VideoPlayer getVideoPlayer(Long l) {
        // The boxed id is unboxed, so a null id throws NullPointerException; an id not in the
        // array gives null.
        return (VideoPlayer) ((LongSparseArray) this.target).get(l.longValue());
    }

    @Override
    public boolean run(View view) {
        // Reports whether the view is an instance of any class in the target array.
        return ViewUtils.isInstanceOfAny((Class[]) this.target, view);
    }

    @Override
    public void accept(Object item) {
        ((ItemReceiver) this.target).receive((ReceivedItem) item);
    }
}
