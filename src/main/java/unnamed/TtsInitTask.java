package unnamed;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * The engine-init work TtsInitListener posts to the manager's handler. On success it marks the
 * manager ready, configures the language and has each finished utterance answer its synthesize
 * call through finishRequest; on failure it records initError. Either way every queued
 * availability request is answered with the voice list.
 */
public final class TtsInitTask implements Runnable {
    public final int status;
    public final TtsManager manager;

    public TtsInitTask(int status, TtsManager manager) {
        this.status = status;
        this.manager = manager;
    }

    @Override
    public void run() {
        TtsManager manager = this.manager;
        if (status == TextToSpeech.SUCCESS) {
            manager.ready = true;
            manager.configureLanguage();
            // The engine is null once the activity has shut it down.
            TextToSpeech engine = manager.tts;
            if (engine != null) {
                engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    // The engine reports from its own thread; requests are answered on the manager's.
                    @Override
                    public void onDone(String utteranceId) {
                        manager.mainHandler.post(() -> manager.finishRequest(utteranceId, null));
                    }

                    @Override
                    public void onError(String utteranceId) {
                        manager.mainHandler.post(() -> manager.finishRequest(utteranceId, "The device TTS engine could not generate this speech."));
                    }
                });
            }
        } else {
            manager.initError = "The device Text-to-Speech engine could not be started.";
        }
        Map voices = manager.listVoices();
        for (Object result : manager.queue) {
            ((MethodChannel.Result) result).success(voices);
        }
        manager.queue.clear();
    }
}
