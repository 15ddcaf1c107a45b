package app.media;

public class Localizer {

    public final static int FORMAT_VERSION = 20221109;
    public final static String LEFT_DELIM = "_&%";
    public final static String RIGHT_DELIM = "%&_";

    public final static String USER_TAG = "_USER%&_";

    /**
     * Static, so one translator serves the whole process until replaced.
     */
    public static Translator translator;

    public static String translate(String formatData, String append) {
        // Without a translator the text is returned unchanged and append is ignored.
        return translator != null ? translator.translate(formatData, append) : formatData;
    }

    public static void setTranslator(Translator translator) {
        Localizer.translator = translator;
    }

    /**
     * Replaces the {@code _&%...%&_} marks in a text (added for the build: the type its callers name).
     */
    public interface Translator {
        String translate(String formatData, String append);
    }
}
