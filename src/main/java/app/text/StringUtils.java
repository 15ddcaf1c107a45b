package app.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers between strings and bytes. The getBytes helpers and newString pass a null input
 * through as null, while the fixed-charset newString helpers throw on null bytes.
 */
public class StringUtils {
	/**
	 * Order of checks: identity, then null, then the String fast path, then length. Two nulls are
	 * equal; one null is not.
	 */
	public static boolean equals(final CharSequence cs1, final CharSequence cs2) {
		if (cs1 == cs2) {
			return true;
		}
		if (cs1 == null || cs2 == null) {
			return false;
		}
		if (cs1 instanceof String && cs2 instanceof String) {
			return cs1.equals(cs2);
		}
		// Equal lengths are what keep regionMatches below from reading past the end of the shorter
		// sequence.
		if (cs1.length() != cs2.length()) {
			return false;
		}
		// Lengths are equal here, so Math.max is just the common length: "ab" against a
		// StringBuilder holding "ab" compares 2 chars.
		return CharSequenceUtils.regionMatches(cs1, false /* ignore case */, 0, cs2, 0, Math.max(cs1.length(), cs2.length()));
	}

	/**
	 * A null string gives null before the charset is touched; a null charset with a non-null
	 * string throws from String.getBytes.
	 */
	public static byte[] getBytes(final String string, final Charset charset) {
		if (string == null) {
			return null;
		}
		return string.getBytes(charset);
	}

	/**
	 * Encodes the given string into a sequence of bytes using the UTF-8 charset, storing the result into a new byte
	 * array.
	 *
	 * @param string the String to encode, may be null
	 * @return encoded bytes, or null if the input string was null
	 */
	public static byte[] getBytesUtf8(final String string) {
		return getBytes(string, StandardCharsets.UTF_8);
	}

	/**
	 * Encodes the given string into a sequence of bytes using the named charset, storing the result into a new byte
	 * array.
	 * <p>
	 * This method catches {@link java.io.UnsupportedEncodingException} and rethrows it as {@link IllegalStateException},
	 * which should not happen for a required charset such as "UTF-8".
	 * </p>
	 *
	 * @param string  the String to encode, may be null
	 * @param charset The name of a required {@link java.nio.charset.Charset}
	 * @return encoded bytes, or null if the input string was null
	 * @throws IllegalStateException Thrown when a {@link java.io.UnsupportedEncodingException} is caught, which should not happen for a
	 *                               required charset such as "UTF-8".
	 * @throws NullPointerException  Thrown when charsetName is null. Consider using {@link #getBytesUtf8(String)} instead.
	 * @see #getBytes(String, Charset)
	 */
	public static byte[] getBytesWithName(final String string, final String charset) {
		if (string == null) {
			return null;
		}
		try {
			// Looking a charset up by name can fail for an unknown name, unlike the Charset
			// overloads, hence the checked exception.
			return string.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw newIllegalStateException(charset, e);
		}
	}

	/**
	 * Encodes the given string into a sequence of bytes using the US-ASCII charset, storing the result into a new byte
	 * array.
	 *
	 * @param string the String to encode, may be null
	 * @return encoded bytes, or null if the input string was null
	 */
	public static byte[] getBytesUsAscii(final String string) {
		return getBytes(string, StandardCharsets.US_ASCII);
	}

	/**
	 * Encodes the given string into a sequence of bytes using the ISO-8859-1 charset, storing the result into a new byte
	 * array.
	 *
	 * @param string the String to encode, may be null
	 * @return encoded bytes, or null if the input string was null
	 */
	public static byte[] getBytesIso8859_1(final String string) {
		return getBytes(string, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Encodes the given string into a sequence of bytes using the UTF-16 charset, storing the result into a new byte
	 * array.
	 *
	 * @param string the String to encode, may be null
	 * @return encoded bytes, or null if the input string was null
	 */
	public static byte[] getBytesUtf16(final String string) {
		return getBytes(string, StandardCharsets.UTF_16);
	}

	/**
	 * Encodes the given string into a sequence of bytes using the UTF-16BE charset, storing the result into a new byte
	 * array.
	 *
	 * @param string the String to encode, may be null
	 * @return encoded bytes, or null if the input string was null
	 */
	public static byte[] getBytesUtf16Be(final String string) {
		return getBytes(string, StandardCharsets.UTF_16BE);
	}

	/**
	 * Encodes the given string into a sequence of bytes using the UTF-16LE charset, storing the result into a new byte
	 * array.
	 *
	 * @param string the String to encode, may be null
	 * @return encoded bytes, or null if the input string was null
	 */
	public static byte[] getBytesUtf16Le(final String string) {
		return getBytes(string, StandardCharsets.UTF_16LE);
	}


	/**
	 * Wraps an unsupported-encoding failure in an {@link IllegalStateException} whose message starts with the
	 * charset name.
	 */
	public static IllegalStateException newIllegalStateException(final String charsetName, final UnsupportedEncodingException e) {
		// The message is the charset name, ": ", then the caught exception's toString, which
		// repeats its class name.
		return new IllegalStateException(charsetName + ": " + e);
	}

	/**
	 * Null bytes give null. An unknown charset name is rethrown unchecked through
	 * newIllegalStateException, as in getBytesWithName.
	 */
	public static String newStringWithName(final byte[] bytes, final String charsetName) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw newIllegalStateException(charsetName, e);
		}
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the given charset.
	 *
	 * @param bytes   The bytes to be decoded into characters, may be <code>null</code>.
	 * @param charset The character encoding.
	 * @return A new <code>String</code> decoded from the specified array of bytes using the given charset,
	 * or <code>null</code> if the input byte array was <code>null</code>.
	 * @throws NullPointerException Thrown if charset is <code>null</code> and bytes is not
	 */
	public static String newString(final byte[] bytes, final Charset charset) {
		return bytes == null ? null : new String(bytes, charset);
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the UTF-8 charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-8 charset
	 * @throws NullPointerException Thrown if bytes is <code>null</code>
	 */
	public static String newStringUtf8(final byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the US-ASCII charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return A new <code>String</code> decoded from the specified array of bytes using the US-ASCII charset
	 * @throws NullPointerException Thrown if bytes is <code>null</code>
	 */
	public static String newStringUsAscii(final byte[] bytes) {
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the ISO-8859-1 charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return A new <code>String</code> decoded from the specified array of bytes using the ISO-8859-1 charset
	 * @throws NullPointerException Thrown if bytes is <code>null</code>
	 */
	public static String newStringIso8859_1(final byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the UTF-16 charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-16 charset
	 * @throws NullPointerException Thrown if bytes is <code>null</code>
	 */
	public static String newStringUtf16(final byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_16);
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the UTF-16BE charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-16BE charset
	 * @throws NullPointerException Thrown if bytes is <code>null</code>
	 */
	public static String newStringUtf16Be(final byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_16BE);
	}

	/**
	 * Constructs a new <code>String</code> by decoding the specified array of bytes using the UTF-16LE charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return A new <code>String</code> decoded from the specified array of bytes using the UTF-16LE charset,
	 * or <code>null</code> if the input byte array was <code>null</code>.
	 */
	public static String newStringUtf16Le(final byte[] bytes) {
		// Unlike the other fixed-charset helpers this goes through newString, so null bytes give
		// null instead of throwing.
		return newString(bytes, StandardCharsets.UTF_16LE);
	}
}
