package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almenex.news.almenex_video_maker.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Receives the render notification's cancel broadcast and tells Dart (onRenderCancel on the
 * activity's background channel).
 */
public final class RenderCancelReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public RenderCancelReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MethodChannel channel = activity.getBackgroundChannel();
        if (channel != null) channel.invokeMethod("onRenderCancel", null);
    }
}
