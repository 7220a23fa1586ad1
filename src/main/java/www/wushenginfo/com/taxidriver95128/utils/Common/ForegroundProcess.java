package www.wushenginfo.com.taxidriver95128.utils.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Finds the foreground app from /proc with no Context: among app processes (names like a
 * package), the one with the lowest oom_score_adj is in front. Newer systems show an app only its
 * own processes, so there the result can only be this app or "".
 */
public class ForegroundProcess {

    /**
     * Returns the package name of the foreground app, or "" when none can be read.
     */
    public static String getForegroundApp() {
        String top = "";
        int topAdj = Integer.MAX_VALUE;
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return top;
        }
        for (File dir : files) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            String name = read(new File(dir, "cmdline"));
            int end = name.indexOf('\0');
            if (end >= 0) {
                name = name.substring(0, end);
            }
            // Extra processes of an app are named package:suffix.
            end = name.indexOf(':');
            if (end >= 0) {
                name = name.substring(0, end);
            }
            if (name.isEmpty() || name.startsWith("/") || !name.contains(".")) {
                continue;
            }
            int adj;
            try {
                adj = Integer.parseInt(read(new File(dir, "oom_score_adj")).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (adj >= 0 && adj < topAdj) {
                topAdj = adj;
                top = name;
            }
        }
        return top;
    }

    private static String read(File file) {
        byte[] buf = new byte[256];
        int len = 0;
        try (FileInputStream in = new FileInputStream(file)) {
            len = Math.max(0, in.read(buf));
        } catch (IOException e) {
            return "";
        }
        return new String(buf, 0, len);
    }
}
