package unnamed;

import android.speech.tts.Voice;

import java.util.Comparator;

/**
 * A voice ordering: previous decides first, and only voices it ties are ordered by this kind's key.
 * Kind 0 (after findHindiVoice's offline key) and kind 3 put higher quality first; kind 2 puts
 * offline voices before network ones; kind 1 orders by voice name. So listVoices orders Hindi
 * before en-IN, then offline before network, then higher quality first, then by name; and
 * findHindiVoice prefers an offline voice, then the highest quality.
 */
public final class VoiceComparator implements Comparator<Voice> {
    public final Comparator<Voice> previous;
    public final int kind;

    public VoiceComparator(Comparator<Voice> previous, int kind) {
        this.previous = previous;
        this.kind = kind;
    }

    @Override
    public int compare(Voice a, Voice b) {
        int order = previous.compare(a, b);
        if (order != 0) return order;
        switch (kind) {
            case 1:
                return a.getName().compareTo(b.getName());
            case 2:
                return Boolean.compare(a.isNetworkConnectionRequired(), b.isNetworkConnectionRequired());
            default:
                return Integer.compare(b.getQuality(), a.getQuality());
        }
    }
}
