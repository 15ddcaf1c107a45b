package app.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.IoUtils;

/**
 * Stand-in (written for the build): unpacks zip files (requested through ObjectStore, so it has a no-arg ctor).
 */
public class ZipUtils {

    /**
     * Unpacks every entry of the zip into the folder; entries that would land outside it are refused.
     *
     * @return false when the zip can not be read or an entry can not be written
     */
    public boolean unzipTo(File zipFile, String dirPath) {
        if (zipFile == null || !zipFile.isFile() || dirPath == null) {
            return false;
        }
        ZipInputStream in = null;
        try {
            File dir = new File(dirPath);
            String root = dir.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!IoUtils.writeStreamToFile(target, new NoCloseStream(in))) {
                    return false;
                }
                in.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Keeps the zip stream open while one entry is copied. */
    private static final class NoCloseStream extends java.io.FilterInputStream {
        NoCloseStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
