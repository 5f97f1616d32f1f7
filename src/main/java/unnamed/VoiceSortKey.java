package unnamed;

import android.speech.tts.Voice;

import java.util.Comparator;

/**
 * First key of a voice ordering; VoiceComparator chains the later keys after it. Kind 1 (the
 * preferred Hindi voice in TtsManager.findHindiVoice) puts offline voices before network ones.
 * Kind 2 (the voice list in TtsManager.listVoices) puts Hindi voices before the other languages,
 * so Hindi comes before en-IN.
 */
public final class VoiceSortKey implements Comparator<Voice> {
    public final int kind;

    public VoiceSortKey(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Voice a, Voice b) {
        if (kind == 1) {
            return Boolean.compare(a.isNetworkConnectionRequired(), b.isNetworkConnectionRequired());
        }
        return Boolean.compare(!"hi".equals(a.getLocale().getLanguage()), !"hi".equals(b.getLocale().getLanguage()));
    }
}
