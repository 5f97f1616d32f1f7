/*
 * Connects the device text-to-speech engine to Flutter. The constructor registers a handler on the
 * "ckn/tts" method channel and starts the engine with an init listener. configureLanguage prefers
 * hi-IN, falls back to en-IN, and records the result in hindiAvailable, which listVoices later
 * reads for its labels and status message. listVoices turns installed Hindi or Indian voices into
 * maps with persona names, gender and quality labels. Pending channel results are held by request
 * id until finishRequest answers each one once.
 */
package unnamed;

import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.almenex.news.almenex_video_maker.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Bridges the device text-to-speech engine to Flutter over the "ckn/tts" method channel.
 */
public final class TtsManager {

    public final MainActivity activity;
    public final MethodChannel channel;
    public final Handler mainHandler;
    public final ArrayList queue;
    /**
     * Holds channel replies that are waiting on speech work, keyed by request id. finishRequest
     * removes each one and answers it at most once.
     */
    public final LinkedHashMap<String, MethodChannel.Result> pendingResults;
    /**
     * Each method here that uses the engine checks it for null first.
     */
    public TextToSpeech tts;
    /**
     * ready and initError together decide the "available" flag in listVoices, and initError also
     * replaces its status message.
     */
    public boolean ready;
    /**
     * Set by configureLanguage, this flag drives the fallback voice label and the missing-voice
     * message in listVoices.
     */
    public boolean hindiAvailable;
    public String initError;

    /**
     * listVoices hands out these persona names in order and wraps around; each gender has ten
     * names.
     */
    public static final List HINDI_FEMALE_NAMES = Arrays.asList(new String[]{
            "Diya", "Isha", "Ananya", "Meera", "Kavya", "Riya", "Sana", "Tara", "Nisha", "Zara"});
    public static final List HINDI_MALE_NAMES = Arrays.asList(new String[]{
            "Aarav", "Vivaan", "Rohan", "Arjun", "Kabir", "Aditya", "Dev", "Kunal", "Manav", "Yash"});

    public TtsManager(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "ckn/tts");
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.queue = new ArrayList();
        this.pendingResults = new LinkedHashMap<>();
        // The handler is registered before the engine exists, so calls can arrive while tts is
        // still starting.
        channel.setMethodCallHandler(new TtsVideoHandler(1, this));
        // Android sets up the engine asynchronously and reports to the listener when done, so tts
        // is non-null before it can be used.
        tts = new TextToSpeech(activity, new TtsInitListener(this));
    }

    /**
     * Applies the language, speech rate, pitch and audio attributes to the current engine, and
     * does nothing when there is no engine.
     */
    public final void configureLanguage() {
        TextToSpeech engine = tts;
        if (engine == null) return;
        int result = engine.setLanguage(new Locale("hi", "IN"));
        // Any result but LANG_MISSING_DATA and LANG_NOT_SUPPORTED counts as usable Hindi.
        // Otherwise the engine falls back to en-IN.
        boolean ok = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        hindiAvailable = ok;
        if (!ok) {
            engine.setLanguage(new Locale("en", "IN"));
        }
        // A rate of 0.94 makes speech a little slower than the normal rate of 1.0, and a pitch of
        // 1.0 is the engine's normal pitch.
        engine.setSpeechRate(0.94f);
        engine.setPitch(1.0f);
        // Errors while setting audio attributes are swallowed, so the language, rate and pitch
        // already applied stay in effect.
        try {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            engine.setAudioAttributes(attrs);
        } catch (Exception ignored) {
        }
    }

    /**
     * Answers the channel call stored under requestId, with true on success or with an error coded
     * "tts" and the given message. A null id, or an id that is unknown or already answered, is
     * ignored.
     */
    public final void finishRequest(String requestId, String error) {
        if (requestId == null) return;
        // The entry is removed before replying, so a later call with the same id finds nothing and
        // cannot reply twice.
        MethodChannel.Result result = pendingResults.remove(requestId);
        if (result == null) return;
        if (error == null) {
            result.success(Boolean.TRUE);
        } else {
            result.error("tts", error, null);
        }
    }

    /**
     * Builds the status map for Flutter, holding available, hindi, the engine name, the voice list
     * and an optional message.
     */
    public final Map listVoices() {
        Collection noFeatures = Collections.emptyList();
        TextToSpeech engine = tts;
        ArrayList voiceList = new ArrayList();
        try {
            // A missing engine or a null voice set counts as no voices, which leads to the
            // placeholder entry below.
            Iterable voices = engine != null ? engine.getVoices() : null;
            if (voices == null) voices = Collections.emptySet();
            ArrayList hindiVoices = new ArrayList();
            Iterator iterator = voices.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                Voice voice = (Voice) element;
                // A voice is kept if its language is Hindi or its country is India, so en-IN
                // voices are listed too.
                if (Objects.equals(voice.getLocale().getLanguage(), "hi") || Objects.equals(voice.getLocale().getCountry(), "IN")) {
                    hindiVoices.add(element);
                }
            }
            List sortedVoices = CollectionsKt.sortedWith(hindiVoices, new VoiceComparator(new VoiceComparator(new VoiceComparator(new VoiceSortKey(2), 2), 3), 1));
            // Each voice gets a persona name from the pool of its gender, skipping names already used.
            int index = 0;
            int femaleIndex = 0;
            int maleIndex = 0;
            LinkedHashSet usedNames = new LinkedHashSet();
            Iterator iterator2 = sortedVoices.iterator();
            while (iterator2.hasNext()) {
                Voice voice = (Voice) iterator2.next();
                String languageLabel = Objects.equals(voice.getLocale().getLanguage(), "hi") ? "Hindi" : Objects.equals(voice.getLocale().getLanguage(), "en") ? "English (India)" : voice.getLocale().getDisplayLanguage();
                Collection features = noFeatures;
                // Feature names are lower-cased with Locale.US so matching ignores case. If
                // reading them throws, the voice is treated as having no features.
                try {
                    Set localFeatures = voice.getFeatures();
                    if (localFeatures != null) {
                        Collection lowered = new ArrayList(CollectionsKt.collectionSizeOrDefault(localFeatures, 10));
                        Iterator iterator3 = localFeatures.iterator();
                        while (iterator3.hasNext()) {
                            Object element2 = iterator3.next();
                            lowered.add(((String) element2).toLowerCase(Locale.US));
                        }
                        features = lowered;
                    }
                } catch (Exception ignored) {
                }
                boolean isFemale = false;
                Iterator it3 = features.iterator();
                while (it3.hasNext()) {
                    if (((String) it3.next()).contains("female")) {
                        isFemale = true;
                        break;
                    }
                }
                // Because "female" contains "male", isMale is also true for female voices, which
                // is why the checks below test isFemale first.
                boolean isMale = false;
                Iterator it4 = features.iterator();
                while (it4.hasNext()) {
                    if (((String) it4.next()).contains("male")) {
                        isMale = true;
                        break;
                    }
                }
                // Voices with no gender feature alternate by their place in the sorted list: index
                // 0 is Female, 1 is Male, 2 is Female, and so on.
                String localizedGender = !isFemale && (isMale || index % 2 != 0) ? "Male" : "Female";
                String localizedQuality;
                int nativeQuality = voice.getQuality();
                // A network voice of high quality or better is reported as "Natural".
                if (voice.isNetworkConnectionRequired() && nativeQuality >= Voice.QUALITY_HIGH) {
                    localizedQuality = "Natural";
                } else if (nativeQuality >= Voice.QUALITY_HIGH) {
                    localizedQuality = "High";
                } else if (nativeQuality >= Voice.QUALITY_NORMAL) {
                    localizedQuality = "Standard";
                } else {
                    localizedQuality = "Basic";
                }
                // This uses the same test as localizedGender, so the name pool always matches the
                // gender shown.
                boolean useFemaleName = isFemale || (!isMale && index % 2 == 0);
                List namePool = useFemaleName ? HINDI_FEMALE_NAMES : HINDI_MALE_NAMES;
                int nameOffset = useFemaleName ? femaleIndex : maleIndex;
                // The search starts at that gender's counter modulo the pool size and takes the
                // first unused name going forward; if all ten are used, the starting name is
                // reused. For example, the third female voice starts at offset 2, giving Ananya,
                // or Meera if Ananya is taken.
                String name = (String) namePool.get(nameOffset % namePool.size());
                int scan = 0;
                int poolSize = namePool.size();
                while (scan < poolSize) {
                    String candidate = (String) namePool.get((nameOffset + scan) % namePool.size());
                    if (!usedNames.contains(candidate)) {
                        name = candidate;
                        break;
                    }
                    scan++;
                }
                usedNames.add(name);
                // These counters advance per gender, while index counts every listed voice.
                if (useFemaleName) {
                    femaleIndex++;
                } else {
                    maleIndex++;
                }
                StringBuilder label = new StringBuilder();
                label.append(name).append(" • ").append(languageLabel);
                if (localizedGender.length() > 0) {
                    label.append(" • ").append(localizedGender);
                }
                // High quality is left out of the label, so labels read like "Diya • Hindi •
                // Female" or "Diya • Hindi • Female • Natural".
                if (!localizedQuality.equals("High")) {
                    label.append(" • ").append(localizedQuality);
                }
                // id holds the engine's voice name, and locale is a BCP 47 language tag such as
                // hi-IN.
                voiceList.add(MapsKt.mapOf(TuplesKt.to("id", voice.getName()), TuplesKt.to("label", label.toString()), TuplesKt.to("name", name), TuplesKt.to("locale", voice.getLocale().toLanguageTag()), TuplesKt.to("gender", localizedGender), TuplesKt.to("quality", localizedQuality), TuplesKt.to("network", voice.isNetworkConnectionRequired())));
                index++;
            }
        } catch (Exception exception) {
        }
        // When nothing is listed, one entry with an empty id stands for the device default voice,
        // labelled Hindi when hindiAvailable is set.
        if (voiceList.isEmpty()) {
            boolean hindiFlag = hindiAvailable;
            voiceList.add(MapsKt.mapOf(TuplesKt.to("id", ""), TuplesKt.to("label", hindiFlag ? "Hindi • Device default" : "Device default"), TuplesKt.to("locale", hindiFlag ? "hi-IN" : "device")));
        }
        // An init error takes precedence over the missing-Hindi hint, and when there is neither,
        // message stays null.
        String message = initError;
        if (message == null) {
            if (!hindiAvailable) {
                message = "A Hindi voice is not installed. The device default voice will be used. Open Android Text-to-Speech settings to install an offline Hindi voice.";
            }
        }
        // available is true only when ready is set and no init error was recorded.
        Boolean available = (ready && initError == null);
        String engineName = "";
        if (engine != null) {
            String defaultEngine = engine.getDefaultEngine();
            if (defaultEngine != null) {
                engineName = defaultEngine;
            }
        }
        return MapsKt.mapOf(TuplesKt.to("available", available), TuplesKt.to("hindi", hindiAvailable), TuplesKt.to("engine", engineName), TuplesKt.to("voices", voiceList), TuplesKt.to("message", message));
    }

    /**
     * Returns the first Hindi-language voice after sorting, or null when there is no engine, no
     * voices or no match, or when the lookup throws. Unlike listVoices, it does not consider en-IN
     * voices.
     */
    public static Voice findHindiVoice(TtsManager manager) {
        TextToSpeech engine = manager.tts;
        if (engine != null) {
            try {
                Set voices = engine.getVoices();
                if (voices != null) {
                    ArrayList hindiVoices = new ArrayList();
                    Iterator iterator = voices.iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        Voice voice = (Voice) element;
                        if (Objects.equals(voice.getLocale().getLanguage(), "hi")) {
                            hindiVoices.add(element);
                        }
                    }
                    List sortedVoices = CollectionsKt.sortedWith(hindiVoices, new VoiceComparator(new VoiceSortKey(1), 0));
                    return sortedVoices.isEmpty() ? null : (Voice) sortedVoices.get(0);
                }
            } catch (Exception exception) {
            }
        }
        return null;
    }
}
