package unnamed;

import io.flutter.plugin.common.MethodChannel;

/**
 * A task the TTS bridge posts to run later. Kind 10, the only one, is the availability timeout:
 * it answers result with the voice list if the request is still queued, so a caller is not left
 * waiting when the engine never reports its init.
 */
public final class DeferredTask implements Runnable {
    public final TtsManager manager;
    public final int kind;
    public final MethodChannel.Result result;

    public DeferredTask(TtsManager manager, int kind, MethodChannel.Result result) {
        this.manager = manager;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        if (manager.queue.remove(result)) {
            result.success(manager.listVoices());
        }
    }
}
