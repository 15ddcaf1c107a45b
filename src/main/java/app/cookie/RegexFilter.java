/*
 * Decides whether a string, here a host, is accepted: any case-insensitive regex found in it flips
 * the default answer. With defaultResult true and pattern "ads", "ads.host" is rejected and
 * "api.host" accepted; with false, only matching strings pass.
 */
package app.cookie;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFilter {
    public final boolean defaultResult;
    public final List<String> patterns;

    public RegexFilter(boolean defaultResult, String... patterns) {
        this.defaultResult = defaultResult;
        if (patterns == null || patterns.length < 1) {
            this.patterns = new ArrayList<>();
        } else {
            this.patterns = new ArrayList<>(Arrays.asList(patterns));
        }
    }

    public RegexFilter(boolean defaultResult, List<String> patterns) {
        this.defaultResult = defaultResult;
        this.patterns = patterns;
    }

    /**
     * Skips a pattern already present and returns this for chaining.
     */
    public RegexFilter addPattern(String pattern) {
        if (!this.patterns.contains(pattern)) {
            this.patterns.add(pattern);
        }
        return this;
    }

    /**
     * Empty or null text is always rejected; patterns are compiled on every call, and the first
     * one found anywhere in the text decides.
     */
    public boolean accepts(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (this.patterns != null) {
            int count = this.patterns.size();
            for (int i = 0; i < count; i++) {
                Pattern pattern = Pattern.compile(this.patterns.get(i), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    return !this.defaultResult;
                }
            }
        }
        return this.defaultResult;
    }
}
