/*
 * Moves the TextToSpeech init callback onto the manager's main handler, wrapping the status and
 * manager in a TtsInitTask that runs there.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final TtsManager manager;

    public TtsInitListener(TtsManager manager) {
        this.manager = manager;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        manager.mainHandler.post(new TtsInitTask(status, manager));
    }
}
