/*
 * Loads libraries through System.loadLibrary, ignoring flags and returning true unless that call
 * throws; it locates no paths, returning null, and reports version 0.
 */
package nativeloader;

public class SystemDelegate implements NativeLoaderDelegate {

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String findLibrary(String libName) {
        return null;
    }

    @Override
    public boolean loadLibrary(final String libName, int flags) {
        System.loadLibrary(libName);
        return true;
    }

}
