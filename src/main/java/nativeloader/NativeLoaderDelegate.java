/*
 * Contract for locating and loading native libraries by name, with flags, plus a version number.
 */
package nativeloader;

import java.io.IOException;

public interface NativeLoaderDelegate {

    int VERSION = 1;

    String findLibrary(String libName) throws IOException;

    boolean loadLibrary(final String libName, int flags);

    int getVersion();

}
