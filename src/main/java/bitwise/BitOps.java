/*
 * Provides static bitwise and, or, xor and inversion for byte and short values, and each overload
 * returns the same narrow type as its arguments.
 */
package bitwise;

import apistatus.SinceVersion;

import compilerhints.InlineHint;

public final class BitOps {
    @InlineHint
    @SinceVersion(version = "1.1")
    public static final byte and(byte x0, byte x1) {
        // Java promotes both operands to int before the operator, so the cast narrows the result
        // back to the original width.
        return (byte) (x0 & x1);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final short and(short x0, short x1) {
        return (short) (x0 & x1);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final byte inv(byte bits) {
        // Inversion also runs on the promoted int: (byte) 0x0F is 15, ~15 is -16, and the cast
        // keeps the low eight bits 0xF0.
        return (byte) (~bits);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final short inv(short bits) {
        return (short) (~bits);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final byte or(byte x0, byte x1) {
        return (byte) (x0 | x1);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final short or(short x0, short x1) {
        return (short) (x0 | x1);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final byte xor(byte x0, byte x1) {
        return (byte) (x0 ^ x1);
    }

    @InlineHint
    @SinceVersion(version = "1.1")
    public static final short xor(short x0, short x1) {
        return (short) (x0 ^ x1);
    }
}
