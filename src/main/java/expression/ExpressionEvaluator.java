package expression;

import app.media.Localizer;

import java.util.Map;

/**
 * Stand-in (written for the build): replaces the template variables of a text, written
 * {@code _&%name%&_} (delimiters of app.media.Localizer), with their values from the given parameters.
 * A variable without a value stays as written.
 */
public class ExpressionEvaluator {

    public ExpressionEvaluator() {
    }

    public String evaluate(String text, Map<String, String> params) {
        if (text == null || params == null || params.isEmpty() || !text.contains(Localizer.LEFT_DELIM)) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = text.indexOf(Localizer.LEFT_DELIM, pos);
            if (start < 0) break;
            int end = text.indexOf(Localizer.RIGHT_DELIM, start + Localizer.LEFT_DELIM.length());
            if (end < 0) break;
            String name = text.substring(start + Localizer.LEFT_DELIM.length(), end);
            String value = params.get(name);
            out.append(text, pos, start);
            out.append(value != null ? value : text.substring(start, end + Localizer.RIGHT_DELIM.length()));
            pos = end + Localizer.RIGHT_DELIM.length();
        }
        out.append(text.substring(pos));
        return out.toString();
    }
}
