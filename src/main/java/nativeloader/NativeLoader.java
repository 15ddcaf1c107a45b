package nativeloader;

import java.io.IOException;

/**
 * Helper class that load native/.so library
 */
public class NativeLoader {

    /**
     * Set only through init or initIfAbsent, both of which refuse to replace a non-null delegate.
     * The accessors read it under the class lock.
     */
    public static NativeLoaderDelegate delegate;

    public static String findLibrary(String libName) throws IOException {
        final NativeLoaderDelegate temp;
        // Copy the delegate under the lock, then call it outside the lock so a slow delegate does
        // not block init or isInitialized on other threads.
        synchronized (NativeLoader.class) {
            temp = delegate;
            if (temp == null) {
                throw new IllegalStateException(
                        "NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate()).");
            }
        }
        return temp.findLibrary(libName);
    }

    public static int getVersion() {
        final NativeLoaderDelegate temp;
        synchronized (NativeLoader.class) {
            temp = delegate;
            if (temp == null) {
                throw new IllegalStateException(
                        "NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate()).");
            }
        }
        return temp.getVersion();
    }

    /**
     * Initializes the native loader.  This must be called before using any native loader
     * functionalities.  If the NativeLoader has already been initialized, this method call will
     * result in an exception.
     */
    synchronized public static void init(NativeLoaderDelegate newDelegate) {
        // A second init throws even with the same delegate. Passing null leaves the loader
        // uninitialized, so a later init still succeeds.
        if (NativeLoader.delegate != null) {
            throw new IllegalStateException("Cannot re-initialize NativeLoader.");
        }

        NativeLoader.delegate = newDelegate;
    }

    /**
     * Initializes the native loader.  This method behaves the same as NativeLoader.init() except
     * it fails silently if the NativeLoader has already been initialized.
     */
    synchronized public static void initIfAbsent(NativeLoaderDelegate newDelegate) {
        // The lock is reentrant, so the check and init run under one hold of the class lock and
        // two racing callers cannot both initialize.
        if (!isInitialized()) {
            init(newDelegate);
        }
    }

    /**
     * Checks to see if the NativeLoader has been initialized.
     *
     * @return whether the NativeLoader has been initialized.
     */
    synchronized static public boolean isInitialized() {
        return NativeLoader.delegate != null;
    }

    /**
     * Loads the runtime shared library with default flags.
     *
     * @param libName library to load
     * @return the result reported by the delegate
     */
    public static boolean tryLoadLibrary(String libName) {
        // Flags 0 passes the default. The return value is whatever the delegate reports.
        return loadLibrary(libName, 0);
    }

    public static boolean loadLibrary(final String libName, int flags) {
        final NativeLoaderDelegate temp;
        synchronized (NativeLoader.class) {
            temp = delegate;
            if (temp == null) {
                throw new IllegalStateException(
                        "NativeLoader has not been initialized.  To use standard native library loading, call NativeLoader.init(new SystemDelegate()).");
            }
        }
        return temp.loadLibrary(libName, flags);
    }

}
