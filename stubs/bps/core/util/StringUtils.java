// Stand-in for the host platform, which is not in this repository: string helpers.
package bps.core.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
