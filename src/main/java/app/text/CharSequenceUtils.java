package app.text;

public class CharSequenceUtils {

	/**
	 * Compares a region of one {@code CharSequence} with a region of another, optionally ignoring case.
	 *
	 * @param cs         the {@code CharSequence} to be processed
	 * @param ignoreCase whether or not to be case insensitive
	 * @param thisStart  the index to start on the {@code cs} CharSequence
	 * @param substring  the {@code CharSequence} to be looked for
	 * @param start      the index to start on the {@code substring} CharSequence
	 * @param length     character length of the region
	 * @return whether the region matched
	 */
	public static boolean regionMatches(final CharSequence cs, final boolean ignoreCase, final int thisStart,
								 final CharSequence substring, final int start, final int length) {
		// Two Strings go to String.regionMatches, which returns false for a region out of range;
		// the loop below lets charAt throw instead.
		if (cs instanceof String && substring instanceof String) {
			return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
		} else {
			int index1 = thisStart;
			int index2 = start;
			int tmpLen = length;

			// A zero or negative length runs no iterations and counts as a match.
			while (tmpLen-- > 0) {
				char c1 = cs.charAt(index1++);
				char c2 = substring.charAt(index2++);

				if (c1 == c2) {
					continue;
				}

				if (!ignoreCase) {
					return false;
				}

				// The same check as in String.regionMatches():
				if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
						&& Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
					return false;
				}
			}

			return true;
		}
	}
}
