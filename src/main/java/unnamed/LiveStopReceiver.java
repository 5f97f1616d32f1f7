package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almenex.news.almenex_video_maker.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Receives the live notification's stop broadcast: keeps the request for consumeStop and tells
 * Dart (onLiveStop on the activity's live channel).
 */
public final class LiveStopReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public LiveStopReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setLiveStopRequested(true);
        MethodChannel channel = activity.getLiveChannel();
        if (channel != null) channel.invokeMethod("onLiveStop", null);
    }
}
