/*
 * Stores each key in its own file inside one directory. The file is named by the key's MD5 hex and
 * written with an object stream: first a long expiry time, then the value. Reads check the expiry
 * before they deserialize the value, and a read that finds the file expired deletes it. setEnabled
 * sweeps the directory on the same rule, using readValidAt and isExpired.
 */
package cache2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.util.IoUtils;
import app.util.Md5Utils;
import cache.SerializableCache;

/**
 * Stand-in (written for the build): the disk layer of the serializable caches, one file per key
 * (named md5(key)) in one directory. Each file holds the absolute expiry time in ms (0 = never)
 * and the value. A null directory is allowed: the store then holds nothing.
 * setEnabled(true) deletes every file, setEnabled(false) only the expired ones; clear() has no
 * memory to drop.
 */
public class DirectoryStore implements SerializableCache {

    public final File dir;

    public DirectoryStore(File dir) {
        this.dir = dir;
    }

    /**
     * The name is always 32 lower-case hex characters, whatever the key holds. With no directory
     * or no key there is no file, and every caller treats that as a miss or a failure.
     */
    public File getFile(String key) {
        return dir == null || key == null ? null : new File(dir, Md5Utils.md5String(key));
    }

    @Override
    public boolean setEnabled(boolean all) {
        // listFiles gives null when the directory is missing or can not be listed; the call then
        // reports false without deleting anything.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // A file whose header can not be read gets 1 from readValidAt, so it counts as expired
            // and is removed even when all is false.
            if (all || isExpired(readValidAt(file), now)) {
                file.delete();
            }
        }
        return true;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean contains(String key) {
        File file = getFile(key);
        // Only the leading expiry long is read here, not the value.
        return file != null && file.exists() && !isExpired(readValidAt(file), System.currentTimeMillis());
    }

    @Override
    public boolean remove(String key) {
        File file = getFile(key);
        return file != null && file.delete();
    }

    @Override
    public <T extends Serializable> boolean putWithExpiry(String key, T value, long diffTime) {
        File file = getFile(key);
        if (file == null) {
            return false;
        }
        if (value == null) {
            file.delete();
            return true;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // diffTime is in seconds. Example: diffTime 60 at now 1,000,000 ms gives validAt
        // 1,060,000. Zero or a negative value gives 0, which never expires.
        long validAt = diffTime > 0 ? System.currentTimeMillis() + diffTime * 1000 : 0;
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeLong(validAt);
            out.writeObject(value);
            out.flush();
            return true;
        } catch (Exception e) {
            IoUtils.closeQuietly(out);
            // Set to null after the close so the finally block is handed null rather than the same
            // stream again; the partial file is then deleted.
            out = null;
            file.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    public <T extends Serializable> T get(String key) {
        Entry entry = getEntry(key);
        // An unchecked cast: a stored type other than the caller's T fails only where the caller
        // uses the result.
        return entry != null ? (T) entry.value : null;
    }

    /**
     * The stored value with its expiry time; null when missing, unreadable or expired (an expired
     * file is deleted).
     */
    public Entry getEntry(String key) {
        File file = getFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            long validAt = in.readLong();
            if (isExpired(validAt, System.currentTimeMillis())) {
                // The stream is closed and nulled before the expired file is deleted, so the
                // finally block is handed null.
                IoUtils.closeQuietly(in);
                in = null;
                file.delete();
                return null;
            }
            Object value = in.readObject();
            return value instanceof Serializable ? new Entry((Serializable) value, validAt) : null;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public long size() {
        File[] files = dir != null ? dir.listFiles() : null;
        // Counts every file in the directory, including expired ones that no read or sweep has
        // deleted yet.
        return files != null ? files.length : 0;
    }

    public static boolean isExpired(long validAt, long now) {
        // 0 means no expiry. Otherwise an entry is expired once now reaches validAt: with validAt
        // 5000, now 5000 is already expired.
        return validAt != 0 && validAt <= now;
    }

    public static long readValidAt(File file) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readLong();
        } catch (Exception e) {
            // An unreadable file counts as expired.
            return 1;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static class Entry {
        public final Serializable value;
        public final long validAt;

        public Entry(Serializable value, long validAt) {
            this.value = value;
            this.validAt = validAt;
        }
    }
}
