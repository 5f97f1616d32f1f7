package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.almenex.news.almenex_video_maker.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Bridges app updates to Flutter over the "ckn/update" method channel, which TtsVideoHandler
 * answers: the update directory, the install permission and opening a downloaded APK.
 */
public final class UpdateInstaller {
    public final MainActivity activity;
    public final MethodChannel channel;

    public UpdateInstaller(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "ckn/update");
        channel.setMethodCallHandler(new TtsVideoHandler(0, this));
    }

    /** Opens the system screen that lets this app install unknown apps; false if it can't. */
    public boolean openInstallSettings() {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
