// The start: a stand-in for the device and the Flutter side. It launches MainActivity under
// Robolectric, through the Flutter stand-in, and plays the Dart side from standard input, a line a
// step:
//   <channel> <method> [json arguments]  call that channel; its reply prints as "-> ..."
//   services                 run the services the app started, then show the notifications
//   notifications            show the notifications: id, title, text, progress, actions
//   tap ID                   tap notification ID; the launch reaches the activity as a new intent
//   action ID N              tap action N of notification ID and run the service it starts
//   intent [json extras]     hand the activity a new intent carrying these extras
//   consent approve|cancel   answer the open consent screen as the activity result
//   video PATH WIDTH HEIGHT  the device can decode PATH: frames WIDTH x HEIGHT at 0 and 1 s
//   installs allow           the user allows this app to install unknown apps
// Calls the app makes to Dart print as "<- channel method arguments", other launches as
// "launched ...". It ends at end of input.
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.BatteryManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.almenex.news.almenex_video_maker.MainActivity;
import com.google.android.gms.auth.api.identity.AuthorizationClient;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public final class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static final class Session {
        private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
        private final AtomicInteger waiting = new AtomicInteger();
        private ActivityController<MainActivity> controller;
        private BinaryMessenger messenger;
        private ShadowActivity.IntentSenderRequest answered;
        private int printed;
        private int startId;

        @Test
        public void run() throws Exception {
            // This device has no credential service, so androidx.credentials takes Play services'
            // provider from the manifest instead of waiting on Robolectric's silent service.
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
            // The device: a battery at 80 % and 31.5 degrees, 4 GB free for the app, 6 GB of memory,
            // an H.264 encoder, the app's signing certificate, and a speech engine with a Hindi and
            // an Indian-English voice that writes each utterance to its file.
            Context app = RuntimeEnvironment.getApplication();
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = 6L << 30;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.encoder").setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                            .setProfileLevels(new CodecProfileLevel[0]).setColorFormats(new int[] {CodecCapabilities.COLOR_FormatSurface}).build())
                    .build());
            SigningInfo signing = new SigningInfo();
            ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(
                    new Signature[] {new Signature("News Video Maker release certificate".getBytes(StandardCharsets.UTF_8))});
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing;
            shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                    .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
            ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
            ShadowTextToSpeech.addVoice(new Voice("hi-in-x-hia-local", new Locale("hi", "IN"), Voice.QUALITY_HIGH,
                    Voice.LATENCY_NORMAL, false, Set.of("female")));
            ShadowTextToSpeech.addVoice(new Voice("en-in-x-ene-network", new Locale("en", "IN"), Voice.QUALITY_VERY_HIGH,
                    Voice.LATENCY_NORMAL, true, Set.of("male")));
            ShadowTextToSpeech.addLanguageAvailability(new Locale("hi", "IN"));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
            // Robolectric's speech engine never reports readiness on its own, so onInit is called
            // here by hand, after the voices and the synthesis result are set; a real engine calls
            // it itself once bound.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            System.out.println("ready");
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    step(line.split("\\s+", 3));
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
                settle();
            }
        }

        private void step(String[] words) throws Exception {
            switch (words[0]) {
                case "services":
                    runServices();
                    showNotifications();
                    return;
                case "notifications":
                    showNotifications();
                    return;
                case "tap":
                    // Sending the PendingIntent only records the launch, and each recorded start
                    // then reaches the running activity as a new intent, whatever its flags would
                    // do on a device.
                    notification(words[1]).contentIntent.send();
                    Intent launch;
                    while ((launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                        controller.newIntent(launch);
                    }
                    return;
                case "action":
                    // The send only records the service start; nothing runs until runServices
                    // drains it, where a device starts the service at once.
                    notification(words[1]).actions[Integer.parseInt(words[2])].actionIntent.send();
                    runServices();
                    showNotifications();
                    return;
                case "intent":
                    Intent intent = new Intent(controller.get(), MainActivity.class);
                    Object extras = words.length > 1 ? json(words[1] + (words.length > 2 ? " " + words[2] : "")) : null;
                    if (extras instanceof Map) {
                        for (Map.Entry<?, ?> extra : ((Map<?, ?>) extras).entrySet()) {
                            putExtra(intent, (String) extra.getKey(), extra.getValue());
                        }
                    }
                    controller.newIntent(intent);
                    return;
                case "consent":
                    ShadowActivity.IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
                    if (request == null || request == answered) {
                        System.out.println("no consent screen is open");
                        return;
                    }
                    answered = request;
                    boolean approve = words.length > 1 && words[1].equals("approve");
                    // A cancel delivers no data intent, and an approval carries EXTRA_APPROVED,
                    // the extra AuthorizationClient reads.
                    Intent data = approve ? new Intent().putExtra(AuthorizationClient.EXTRA_APPROVED, true) : null;
                    shadowOf(controller.get()).callOnActivityResult(request.requestCode,
                            approve ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                    return;
                case "video":
                    String[] size = words[2].split("\\s+");
                    Bitmap frame = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
                    // The retriever hands out a copy of the frame each time.
                    ShadowMediaMetadataRetriever.addFrame(words[1], 0, frame);
                    ShadowMediaMetadataRetriever.addFrame(words[1], 1_000_000, frame);
                    return;
                case "installs":
                    // On the screen openInstallSettings opens.
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
                    return;
                default:
                    if (words.length < 2) {
                        System.out.println("usage: <channel> <method> [json arguments], or a host command");
                        return;
                    }
                    String call = words[0] + " " + words[1];
                    Object arguments = words.length > 2 ? json(words[2]) : null;
                    // Flutter's own BinaryMessenger has no callFromDart or sentToDart; real Dart
                    // calls arrive as encoded messages.
                    messenger.callFromDart(words[0], words[1], arguments, reply(call));
            }
        }

        private MethodChannel.Result reply(String call) {
            waiting.incrementAndGet();
            return new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    answer(call + " -> " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    answer(call + " -> error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    answer(call + " -> not implemented");
                }
            };
        }

        private void answer(String text) {
            waiting.decrementAndGet();
            System.out.println(text);
        }

        /** Runs the main looper until the replies are in (5 s at most), then prints what came. */
        private void settle() throws InterruptedException {
            for (int i = 0; i < 250; i++) {
                // The device's clock keeps pace, so delayed work comes due.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                if (waiting.get() <= 0) break;
                Thread.sleep(20);
            }
            List<String> sent = messenger.sentToDart;
            synchronized (messenger) {
                while (printed < sent.size()) System.out.println("<- " + sent.get(printed++));
            }
            Intent launch;
            while ((launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("launched " + launch);
            }
        }

        @SuppressWarnings("unchecked")
        private void runServices() throws ClassNotFoundException {
            Intent intent;
            // Started services run only when this loop drains Robolectric's record of them, not
            // when the app starts them, and each command arrives with flags 0.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                ComponentName component = intent.getComponent();
                ServiceController<? extends Service> service = services.get(component);
                if (service == null) {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    service = Robolectric.buildService(type, intent).create();
                    services.put(component, service);
                }
                // One counter numbers starts across all services and survives a destroy, where
                // Android numbers each running service's starts from 1, so stopSelf(int) compares
                // against these shared ids.
                service.withIntent(intent).startCommand(0, ++startId);
                // Only a service that called stopSelf is destroyed; one stopped through
                // stopService stays mapped and keeps getting later starts.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    services.remove(component);
                }
                System.out.println("ran " + component.getShortClassName() + " " + intent.getAction());
            }
        }

        private StatusBarNotification[] active() {
            Context app = RuntimeEnvironment.getApplication();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            return shadowOf(manager).getActiveNotifications();
        }

        private Notification notification(String id) {
            for (StatusBarNotification posted : active()) {
                if (String.valueOf(posted.getId()).equals(id)) return posted.getNotification();
            }
            throw new IllegalArgumentException("no notification " + id);
        }

        private void showNotifications() {
            StatusBarNotification[] posted = active();
            if (posted.length == 0) System.out.println("no notifications");
            for (StatusBarNotification each : posted) {
                Notification n = each.getNotification();
                Bundle extras = n.extras;
                StringBuilder line = new StringBuilder("[").append(each.getId()).append("] ")
                        .append(extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                        .append(extras.getCharSequence(Notification.EXTRA_TEXT));
                if (extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)) {
                    line.append(" | progress indeterminate");
                } else if (extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0) {
                    line.append(" | progress ").append(extras.getInt(Notification.EXTRA_PROGRESS))
                            .append('/').append(extras.getInt(Notification.EXTRA_PROGRESS_MAX));
                }
                if (n.actions != null) {
                    for (int i = 0; i < n.actions.length; i++) {
                        line.append(" | action ").append(i).append(": ").append(n.actions[i].title);
                    }
                }
                System.out.println(line);
            }
        }

        private static Object json(String text) throws Exception {
            return toJava(new JSONTokener(text).nextValue());
        }

        /** JSON as Flutter's codec hands it over: maps, lists, Integer or Long, Double, String, null. */
        private static Object toJava(Object value) throws Exception {
            if (value == JSONObject.NULL) return null;
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, toJava(object.get(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
                return list;
            }
            return value;
        }

        private static void putExtra(Intent intent, String key, Object value) {
            // Any other value is stored as text, so a JSON null or list reaches the activity as a
            // string such as "null" or "[1, 2]".
            if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Double) intent.putExtra(key, (Double) value);
            else intent.putExtra(key, String.valueOf(value));
        }
    }
}
