/*
 * Halts the JVM with the given exit code.
 */
package process;

import annotation.NotNull;

public final class ProcessExit {

    public static @NotNull Void exitProcess(int code) {
        System.exit(code);
        // Lets the method compile without a return value.
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

}
