// Stand-in for the scan engine (com.secureland.smartmedic, outside code not served here): the
// installed packages against a small list of malicious package names that ships with it, and
// rooting from an su binary in the usual places.
package com.secureland.smartmedic;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ScanEngine {
    public static final int TARGET_PACKAGES = 1;
    public static final int TARGET_ROOTING = 2;
    public static final String PATTERN_VERSION = "1.0.0";
    public static final String ENGINE_DATE = "2026.12.01";

    static final String[] MALICIOUS_PACKAGES = {
            "com.android.smspush.fake",
            "com.secure.update.trojan",
            "org.simplelocker.ransom",
    };

    public static String[] suPaths = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
    };

    public interface Progress {
        void onItem(String name, int scanned, int total);
    }

    private final Context context;
    private Progress progress;
    private boolean running;
    private final List<String> found = new ArrayList<>();
    private boolean rooted;
    private boolean firstPassed = true;
    private boolean secondPassed = true;
    private int scanned;

    public ScanEngine(Context context) {
        this.context = context;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public void start(int target) {
        running = true;
        found.clear();
        rooted = false;
        scanned = 0;

        if ((target & TARGET_PACKAGES) != 0) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            List<String> malicious = Arrays.asList(MALICIOUS_PACKAGES);
            for (PackageInfo info : packages) {
                scanned++;
                if (malicious.contains(info.packageName))
                    found.add(info.packageName);
                if (progress != null)
                    progress.onItem(info.packageName, scanned, packages.size());
            }
        }
        if ((target & TARGET_ROOTING) != 0)
            rooted = isRooted();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    public void collectResults() {
        firstPassed = found.isEmpty();
        secondPassed = !rooted;
    }

    public boolean isFirstCheckPassed() {
        return firstPassed;
    }

    public boolean isSecondCheckPassed() {
        return secondPassed;
    }

    public List<String> getFound() {
        return found;
    }

    public String getSummary() {
        return scanned + " / " + found.size();
    }

    public String getDetail() {
        return String.join(", ", found);
    }

    public String getExtra() {
        return rooted ? "su" : "";
    }

    public static boolean isRooted() {
        for (String path : suPaths)
            if (new File(path).exists())
                return true;
        return false;
    }

    static Set<String> installedAmong(Context context, String[] names) {
        Set<String> hits = new TreeSet<>();
        List<String> list = Arrays.asList(names);
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
            if (list.contains(info.packageName))
                hits.add(info.packageName);
        return hits;
    }
}
