/*
 * Drives MainActivity's Flutter method channels under Robolectric the way Dart would, then checks
 * three things: the replies, the foreground services and notifications those calls start, and the
 * calls sent back to Dart. setUp builds a fresh activity for each test and keeps its engine's
 * binary messenger. send packs alternating keys and values into an argument map and hands it to
 * callFromDart. call does the same, then pumps the main looper until the Reply is answered and
 * asserts that no error came back. Services the channels start are taken from the application's
 * started-service queue, one intent per channel call, and fed to a hand-driven service with
 * startCommand.
 */
package com.almenex.news.almenex_video_maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.StatFs;

import com.google.android.gms.auth.api.identity.AuthorizationClient;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its Flutter engine
        // exists before getFlutterEngine is read below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Calls go through the same messenger the activity registered its handlers on, so they
        // reach those handlers, and sentToDart records what the activity sends back.
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** What Dart got back for one call. */
    private static final class Reply implements MethodChannel.Result {
        /**
         * Set by all three callbacks, so an answered reply is told apart from one still pending
         * whatever its outcome.
         */
        boolean answered;
        Object value;
        /**
         * Only the error code is kept, so tests compare codes such as "auth_busy"; notImplemented
         * is recorded as the code "notImplemented".
         */
        String error;

        @Override public void success(Object result) { answered = true; value = result; }
        @Override public void error(String code, String message, Object details) { answered = true; error = code; }
        @Override public void notImplemented() { answered = true; error = "notImplemented"; }
    }

    private Reply send(BinaryMessenger to, String channel, String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments pair up as key, value, so an odd count throws ArrayIndexOutOfBoundsException;
        // for example "title", "Studio" gives {title=Studio}, and no pairs give an empty map
        // rather than null.
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        // send does not wait, so the Reply may still be unanswered when it returns; callers
        // reading it directly idle the looper first or rely on an immediate answer.
        to.callFromDart(channel, method, args, reply);
        return reply;
    }

    /** Calls and waits for the reply, which may come from another thread through the main looper. */
    private Object call(String channel, String method, Object... keysAndValues) throws Exception {
        Reply reply = send(messenger, channel, method, keysAndValues);
        // Gives up after 500 rounds of 10 ms, about five seconds, idling the main looper each
        // round so replies posted back from worker threads get run.
        for (int i = 0; i < 500 && !reply.answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(channel + " " + method + " answered", reply.answered);
        // An error reply fails the test, so call is only for calls expected to succeed; failure
        // paths use send.
        assertNull(reply.error);
        return reply.value;
    }

    private Intent nextStartedService() {
        // Started services queue in order and each read removes one, so every channel call that
        // starts the service must be matched by exactly one read, in the same order.
        return shadowOf(app).getNextStartedService();
    }

    private static Notification shown(ServiceController<? extends Service> service) {
        // Reads the notification most recently passed to startForeground.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void renderNotificationCancelAndOpenRenders() throws Exception {
        // start replies true and queues the service intent; the service is then built from that
        // intent and given its first command, startId 1.
        assertEquals(true, call("ckn/background", "start", "title", "Evening news"));
        ServiceController<RenderForegroundService> service =
                Robolectric.buildService(RenderForegroundService.class, nextStartedService()).create().startCommand(0, 1);
        Notification n = shown(service);
        assertEquals("Evening news", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Before any update the notification is ongoing, uses the upload icon and shows
        // indeterminate progress.
        assertEquals(android.R.drawable.stat_sys_upload, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        call("ckn/background", "update", "stage", "Encoding", "progress", 42, "etaSeconds", 61);
        n = shown(service.withIntent(nextStartedService()).startCommand(0, 2));
        // Progress 42 shows as "42%" on a scale of 100, and the 61-second estimate shows as "~2m
        // left".
        assertEquals("42% • Encoding • ~2m left", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(42, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertFalse(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals("Cancel", n.actions[0].title.toString());

        // Cancel: the service broadcasts RENDER_CANCEL, Dart hears onRenderCancel, and the action goes.
        n.actions[0].actionIntent.send();
        Notification cancelling = shown(service.withIntent(nextStartedService()).startCommand(0, 3));
        // Idling delivers the cancel broadcast so its call to Dart is recorded before sentToDart
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messenger.sentToDart.contains("ckn/background onRenderCancel null"));
        assertNull(cancelling.actions);

        // Tapping the notification brings the open_renders intent back to the activity.
        n.contentIntent.send();
        // Hands the activity intent started by the content intent to the existing activity as a
        // new intent, which makes it report onOpenRenders.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(messenger.sentToDart.contains("ckn/background onOpenRenders null"));
        // consumeOpenRenders is one-shot: true once after the tap, then false.
        assertEquals(true, call("ckn/background", "consumeOpenRenders"));
        assertEquals(false, call("ckn/background", "consumeOpenRenders"));

        assertEquals(true, call("ckn/background", "requestNotificationPermission"));
        call("ckn/background", "stop");
        // stop queues one more service intent; delivering it as the fourth command makes the
        // service stop itself.
        service.withIntent(nextStartedService()).startCommand(0, 4);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void launchWithOpenRendersIsReportedOnce() {
        // The open_renders extra is on the launch intent, so the flag is set before any channel
        // call.
        Intent launch = new Intent(app, MainActivity.class).putExtra("open_renders", true);
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        BinaryMessenger m = launched.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The value is read with no looper idling, so this reply must arrive during the call
        // itself.
        assertEquals(true, send(m, "ckn/background", "consumeOpenRenders").value);
        assertEquals(false, send(m, "ckn/background", "consumeOpenRenders").value);
    }

    @Test
    public void liveNotificationStop() throws Exception {
        call("ckn/live", "start", "title", "Studio");
        ServiceController<LiveForegroundService> service =
                Robolectric.buildService(LiveForegroundService.class, nextStartedService()).create().startCommand(0, 1);
        // 29.97 fps shows as "29 fps" and 2500.0 as "2500 kbps", so the fractions are dropped; 125
        // seconds shows as "02:05".
        call("ckn/live", "update", "title", "Studio", "stage", "LIVE", "bitrate", 2500.0, "fps", 29.97, "seconds", 125);
        Notification n = shown(service.withIntent(nextStartedService()).startCommand(0, 2));
        assertEquals("Studio", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("LIVE • 02:05 • 29 fps • 2500 kbps", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop", n.actions[0].title.toString());

        // Nothing to consume before Stop is pressed.
        assertEquals(false, call("ckn/live", "consumeStop"));
        n.actions[0].actionIntent.send();
        service.withIntent(nextStartedService()).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The Stop action's intent, delivered as the third command, makes the service stop itself,
        // tells Dart onLiveStop, and arms consumeStop for exactly one true.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(messenger.sentToDart.contains("ckn/live onLiveStop null"));
        assertEquals(true, call("ckn/live", "consumeStop"));
        assertEquals(false, call("ckn/live", "consumeStop"));

        call("ckn/live", "stop");
        // The stop channel call reaches the service as a start intent carrying ACTION_STOP rather
        // than stopping it directly.
        assertEquals(LiveForegroundService.ACTION_STOP, nextStartedService().getAction());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void youtubeConsentTokenAndClearing() throws Exception {
        // A silent request with no grant is a successful reply whose map says needsConsent, not an
        // error.
        assertEquals(true, ((Map<String, Object>) call("ckn/youtube", "authorize", "interactive", false)).get("needsConsent"));

        // Interactive: the consent screen opens and the reply waits for its result.
        Reply cancelled = send(messenger, "ckn/youtube", "authorize", "interactive", true);
        // A second call before Play services answers the first is refused, and waits for no screen.
        Reply second = send(messenger, "ckn/youtube", "authorize", "interactive", true);
        // Idling lets the first request launch its consent intent sender and lets the refused
        // second call be answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("auth_busy", second.error);
        // The consent screen is launched for a result with request code 7402, so the results below
        // must be delivered under that same code.
        assertEquals(7402, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A call with no arguments is refused too: the busy state lasts until onActivityResult
        // ends the pending request.
        assertEquals("auth_busy", send(messenger, "ckn/youtube", "authorize").error);
        // A cancelled result answers the waiting reply with auth_cancelled and frees the busy
        // state, which lets the next authorize go ahead.
        activity.onActivityResult(7402, Activity.RESULT_CANCELED, null);
        assertEquals("auth_cancelled", cancelled.error);

        Reply approved = send(messenger, "ckn/youtube", "authorize");
        shadowOf(Looper.getMainLooper()).idle();
        // An approved result answers the waiting reply with a grant map holding the access token
        // and expiresIn 3300.
        activity.onActivityResult(7402, Activity.RESULT_OK, new Intent().putExtra(AuthorizationClient.EXTRA_APPROVED, true));
        Map<String, Object> grant = (Map<String, Object>) approved.value;
        assertEquals(3300, grant.get("expiresIn"));
        // Clearing a token answers true the first time and false for the same token again.
        assertEquals(true, call("ckn/youtube", "clearToken", "token", grant.get("accessToken")));
        assertEquals(false, call("ckn/youtube", "clearToken", "token", grant.get("accessToken")));
        // Once granted, a silent request gets a token without the screen.
        assertNotNull(((Map<String, Object>) call("ckn/youtube", "authorize", "interactive", false)).get("accessToken"));

        // Robolectric's credential service binder never answers; without that service androidx
        // finds Play services' provider in the manifest, which clears.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        assertEquals(true, call("ckn/youtube", "clearCredentials"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exportSimpleAnswersThePipelineMap() throws Exception {
        // An empty input is answered with the error code native_render, so send is used because
        // call would fail on the error.
        assertEquals("native_render", send(messenger, "ckn/native_render", "exportSimple", "input", "").error);
        // The stand-in extractor finds no track in a file it does not know.
        Map<String, Object> result = (Map<String, Object>) call("ckn/native_render", "exportSimple",
                "input", "/no/such.mp4", "output", app.getCacheDir() + "/out.mp4");
        // A failed export still succeeds as a channel reply; the failure is carried in the map as
        // ok false plus a message naming the input.
        assertEquals(false, result.get("ok"));
        assertEquals("No video track in /no/such.mp4", result.get("error"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deviceQueriesReadTheDevice() throws Exception {
        Map<String, Object> info = (Map<String, Object>) call("ckn/security", "deviceInfo");
        // Only the value types are checked, as the device values differ from run to run.
        assertTrue(info.get("signatureSha256") instanceof String);
        assertTrue(info.get("rooted") instanceof Boolean);

        // Registers 100 blocks in total, 20 free and 10 available for the files directory.
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 20, 10);
        // freeBytes is 10 blocks' worth, not 20, so it counts available blocks; the reply is a
        // Long.
        assertEquals(10L * new StatFs(app.getFilesDir().getPath()).getBlockSizeLong(), call("ckn/storage", "freeBytes"));

        // Battery capacity is capped at 100; temperature comes in tenths of a degree.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 150);
        // The temperature is taken from the sticky ACTION_BATTERY_CHANGED broadcast, so it must be
        // sent before status is asked for; 315 tenths becomes 31.5.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        Map<String, Object> status = (Map<String, Object>) call("ckn/device", "status");
        assertEquals(100, status.get("battery"));
        assertEquals(31.5, status.get("temperature"));

        Map<String, Object> caps = (Map<String, Object>) call("ckn/device", "capabilities");
        // The reported level is the SDK Robolectric runs this test under, so this expectation
        // follows that setting.
        assertEquals(35, caps.get("sdk"));
        assertFalse(((List<String>) caps.get("abis")).isEmpty());

        // An unreadable path answers null, not an error.
        assertNull(call("ckn/media", "thumbnail", "path", "/no/such/video.mp4"));
        // A 1920x1080 video at width 320 gives a 320x180 JPEG.
        String video = app.getCacheDir() + "/clip.mp4";
        ShadowMediaMetadataRetriever.addFrame(video, 1_000_000L, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        // The reply is the path of the written JPEG; the height keeps the aspect ratio, 1080 × 320
        // / 1920 = 180.
        Bitmap thumbnail = BitmapFactory.decodeFile((String) call("ckn/media", "thumbnail", "path", video, "width", 320));
        assertEquals(320, thumbnail.getWidth());
        assertEquals(180, thumbnail.getHeight());
    }
}
