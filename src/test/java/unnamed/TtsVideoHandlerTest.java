/*
 * Drives the app's "ckn/tts" and "ckn/update" channels through a MainActivity started under
 * Robolectric, calling them as the Dart side would and recording each reply in an Answer. The
 * speech tests control the shadow TextToSpeech: which voices exist, when and how initialisation
 * ends, and whether synthesis to a file succeeds. The main looper is advanced with idleFor, so
 * delayed replies and timeouts happen. The update tests check the cache folder for downloads, the
 * permission to install unknown apps, and each refusal of installApk, using APKs that aapt builds
 * from the app's own manifest. The last test builds TtsVideoHandler directly with other argument
 * kinds.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.LongSparseArray;
import android.view.View;

import com.almenex.news.almenex_video_maker.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.videoplayer.VideoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsVideoHandlerTest {
    private MainActivity activity;
    /**
     * Taken from each freshly set-up activity; calls made on it reach that activity's channel
     * handlers.
     */
    private BinaryMessenger messenger;

    /** Records the answers one call gets. */
    static final class Answer implements MethodChannel.Result {
        Object value;
        String error;
        /**
         * The count shows whether a call was answered at all, and how many times; value and error
         * keep only the last answer.
         */
        int count;

        public void success(Object result) { value = result; count++; }

        /**
         * Only the code is kept, because the tests compare error codes, not messages.
         */
        public void error(String code, String message, Object details) { error = code; count++; }

        public void notImplemented() { count++; }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Returns at once, so the answer can still be empty, as it is for available before init.
     */
    private Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        messenger.callFromDart(channel, method, arguments, answer);
        return answer;
    }

    /**
     * Moves the main looper's clock forward and runs the work that comes due; zero seconds runs
     * only the work already due.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Ends the init of the engine created last with the given status, then runs the main looper so
     * that replies posted from the init callback are delivered.
     */
    private static TextToSpeech initEngine(int status) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(status);
        idleFor(0);
        return tts;
    }

    /**
     * Every voice gets latency 200 and no features, so only the name, locale, quality and network
     * flag vary between them.
     */
    private static void addVoice(String name, String tag, int quality, boolean network) {
        ShadowTextToSpeech.addVoice(new Voice(name, Locale.forLanguageTag(tag), quality, 200, network, Set.of()));
    }

    @Test
    public void availableWaitsForInitThenListsVoicesInOrder() {
        addVoice("en-in", "en-IN", 500, false);
        addVoice("hi-net", "hi-IN", 500, true);
        addVoice("hi-0", "hi-IN", 300, false);
        addVoice("hi-b", "hi-IN", 400, false);
        addVoice("hi-a", "hi-IN", 400, false);
        addVoice("en-us", "en-US", 500, false);
        Answer answer = call("ckn/tts", "available", null);
        // Before init there is no answer yet: the call waits for the engine.
        assertEquals(0, answer.count);
        // A successful init answers the waiting call with the sorted voice list.
        initEngine(TextToSpeech.SUCCESS);
        Map reply = (Map) answer.value;
        assertEquals(true, reply.get("available"));
        List<Object> ids = new ArrayList<>();
        for (Object voice : (List) reply.get("voices")) ids.add(((Map) voice).get("id"));
        // Hindi before en-IN, offline before network, higher quality first, then name; en-US is left out.
        assertEquals(List.of("hi-a", "hi-b", "hi-0", "hi-net", "en-in"), ids);
    }

    @Test
    public void availableTimesOutAfterEightSecondsAndInitFailureAnswersQueuedCalls() {
        Answer waiting = call("ckn/tts", "available", null);
        // With no init at all, the waiting call is answered after eight seconds with available
        // false.
        idleFor(8);
        assertEquals(false, ((Map) waiting.value).get("available"));
        // A call made after that timeout waits again; the failed init then answers it, and the
        // next eight seconds add no second answer, so count stays 1.
        Answer queued = call("ckn/tts", "available", null);
        initEngine(TextToSpeech.ERROR);
        idleFor(8);
        assertEquals(1, queued.count);
        assertEquals("The device Text-to-Speech engine could not be started.", ((Map) queued.value).get("message"));
        // After a failed init, synthesize is refused at once with not_ready instead of waiting.
        assertEquals("not_ready", call("ckn/tts", "synthesize", Map.of("text", "a", "path", "/x")).error);
    }

    @Test
    public void synthesizeWritesTheFileAndAnswersWhenTheUtteranceIsDone() throws Exception {
        TextToSpeech tts = initEngine(TextToSpeech.SUCCESS);
        // The shadow engine reports success for the next synthesis; the test then expects the file
        // to hold the text.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        File out = new File(activity.getCacheDir(), "speech/line.wav");
        // The text has spaces around it, and the file's contents are trimmed before they are
        // compared.
        Answer done = call("ckn/tts", "synthesize", Map.of("text", " नमस्ते ", "path", out.getPath()));
        // There is no answer until the utterance completes on the looper.
        assertEquals(0, done.count);
        idleFor(0);
        assertEquals(true, done.value);
        assertEquals("नमस्ते", Files.readString(out.toPath()).trim());

        // A synthesis error is answered with the error code tts.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR_SYNTHESIS);
        Answer failed = call("ckn/tts", "synthesize", Map.of("text", "a", "path", out.getPath()));
        idleFor(0);
        assertEquals("tts", failed.error);
        // Text made only of spaces is refused with the code empty, before any synthesis.
        assertEquals("empty", call("ckn/tts", "synthesize", Map.of("text", "  ", "path", out.getPath())).error);
    }

    @Test
    public void stopAndOpenSettings() {
        assertEquals(true, call("ckn/tts", "stop", null).value);
        // stop answers true and stops the engine.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        assertEquals(true, call("ckn/tts", "openSettings", null).value);
        // openSettings starts the speech settings screen, found by its action string.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void updateDirCanInstallAndInstallSettings() {
        Object dir = call("ckn/update", "updateDir", null).value;
        // updateDir answers with the absolute path of updates under the cache folder, and the
        // folder exists afterwards.
        assertEquals(new File(activity.getCacheDir(), "updates").getAbsolutePath(), dir);
        assertTrue(new File((String) dir).isDirectory());
        // Robolectric keeps this flag across tests, so each test sets it.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(false, call("ckn/update", "canInstall", null).value);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, call("ckn/update", "canInstall", null).value);
        // openInstallSettings opens the screen for unknown sources, with a package: URI for this
        // app.
        assertEquals(true, call("ckn/update", "openInstallSettings", null).value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    /** A real APK of the app's manifest and res, renamed and renumbered, built by aapt like the pom. */
    private File apk(String name, String packageName, int versionCode) throws Exception {
        File dir = new File(activity.getCacheDir(), name + "-src");
        dir.mkdirs();
        // Only the quoted package name and a versionCode of "1" are rewritten, so the renamed and
        // renumbered APK keeps the rest of the app's manifest.
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), Files.readString(new File("src/main/AndroidManifest.xml").toPath())
                .replace("\"com.almenex.news.almenex_video_maker\"", "\"" + packageName + "\"")
                .replace("versionCode=\"1\"", "versionCode=\"" + versionCode + "\""));
        File apk = new File(activity.getCacheDir(), "updates/" + name);
        apk.getParentFile().mkdirs();
        // This needs aapt and the framework resources at this path; -f overwrites an earlier APK
        // of the same name, and a non-zero exit fails the test. The APK goes under updates, the
        // folder the file provider URI later names.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", "src/main/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
        return apk;
    }

    private Map install(File file) {
        return (Map) call("ckn/update", "installApk", Map.of("path", file.getPath())).value;
    }

    @Test
    public void installApkAnswersEachStatus() throws Exception {
        String app = activity.getPackageName();
        File bytes = new File(activity.getCacheDir(), "bytes.apk");
        // A 1023-byte file is reported as missing or empty, while 4096 bytes of zeros get past
        // that check and are refused as not an APK.
        Files.write(bytes.toPath(), new byte[1023]);
        assertEquals("The downloaded update file is missing or empty.", install(bytes).get("message"));
        Files.write(bytes.toPath(), new byte[4096]);
        assertEquals("The downloaded file is not a valid Android APK.", install(bytes).get("message"));
        // Refused in turn: a real APK with another package name, then one with the same
        // versionCode 1 as the installed app.
        assertEquals("The downloaded APK belongs to a different app.", install(apk("other.apk", "com.example.other", 2)).get("message"));
        assertEquals("The downloaded APK is not newer than the installed app.", install(apk("same.apk", app, 1)).get("message"));

        File newer = apk("newer.apk", app, 2);
        // Without install permission, the call answers with the status permission and opens the
        // unknown-sources settings instead.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals("permission", install(newer).get("status"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, the same APK is opened.
        assertEquals("opened", install(newer).get("status"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The APK is handed over as a content URI with the authority of the app's fileprovider and
        // the path updates/newer.apk.
        assertEquals("content://" + app + ".fileprovider/updates/newer.apk", view.getDataString());
    }

    @Test
    public void otherInterfacesReachTheirTargets() {
        List<ReceivedItem> received = new ArrayList<>();
        // A handler built around a list receiver collects each item that reaches it.
        TtsVideoHandler receiver = new TtsVideoHandler(0, (ItemReceiver) received::add);
        ByteReaderInput input = new ByteReaderInput(new byte[]{1, 2, 3});
        input.skipBytes(1);
        // The route passes on the id and the bytes after the read position: with 1 of 3 bytes
        // skipped that leaves {2, 3}, and the input ends read to position 3.
        new TtsVideoHandler(0, new InputRouteConfig(receiver)).handle(42L, input);
        assertEquals(42L, received.get(0).id);
        assertArrayEquals(new byte[]{2, 3}, received.get(0).data);
        assertEquals(3, input.position);

        LongSparseArray<VideoPlayer> players = new LongSparseArray<>();
        VideoPlayer player = new VideoPlayer();
        players.put(7L, player);
        // getVideoPlayer returns the player stored in the sparse array under that id.
        assertSame(player, new TtsVideoHandler(0, players).getVideoPlayer(7L));
        // A handler built with a class array holding View returns true from run for a View.
        assertTrue(new TtsVideoHandler(0, new Class[]{View.class}).run(new View(activity)));
    }
}
