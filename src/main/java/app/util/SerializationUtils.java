/*
 * Converts a Serializable to Java object-stream bytes and back. Both directions return null
 * instead of throwing, for a null argument or for any exception raised while writing or reading.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in (written for the build): Java object-stream (de)serialization its callers use; null on failure.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static byte[] serialize(Serializable object) {
        if (object == null) {
            return null;
        }
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Flushing before toByteArray pushes the object stream's buffered block data into the
            // byte array; without it the tail of the object could be missing.
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static Serializable deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object object = in.readObject();
            // A stream holding a null object gives null, the same result as a failure.
            return object instanceof Serializable ? (Serializable) object : null;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
