package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.lps.reaper.sdk.SdkComponents;

/**
 * Stores an __APPS__ event listing the installed (non-system) packages.
 */
public final class InstalledAppsTask implements Runnable {

    @Override
    public void run() {
        RunnableFactory factory = SdkComponents.getInstance().runnableFactory();
        // The package list is the event's label and 1 its value. An empty list still stores an
        // event.
        factory.store(factory.event("__APPS__", "server", packages(SdkComponents.getInstance().context()), 1));
    }

    /** The installed non-system packages, comma separated. */
    public static String packages(Context context) {
        StringBuilder names = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Packages without applicationInfo are listed. Any with FLAG_SYSTEM, updated system
            // apps included, are skipped.
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(info.packageName);
        }
        return names.toString();
    }
}
