/*
 * Reports the platform from the os.name and os.arch system properties, lowercased once when the
 * class loads.
 */
package ralleza.util;

/**
 * 操作系统与CPU架构判断
 */
public class OS {

    private static final String NAME = System.getProperty("os.name").toLowerCase();
    private static final String ARCH = System.getProperty("os.arch").toLowerCase();

    public static boolean isWindows() {
        return NAME.startsWith("windows");
    }

    public static boolean isLinux() {
        return NAME.contains("linux");
    }

    public static boolean isMips() {
        return ARCH.startsWith("mips");
    }

    public static boolean isArm() {
        // "aarch64" counts as ARM; it also contains "64", so isX64 is true for it too.
        return ARCH.startsWith("arm") || ARCH.startsWith("aarch");
    }

    public static boolean isX64() {
        // True for any architecture name containing "64", such as "amd64" or "aarch64".
        return ARCH.contains("64");
    }
}
