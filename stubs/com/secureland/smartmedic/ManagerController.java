// Stand-in for the scan engine's remote-control check (com.secureland.smartmedic, outside code
// not served here): the installed packages found on a small list of remote-control apps.
package com.secureland.smartmedic;

import android.app.Activity;

import java.util.Set;

public class ManagerController {
    static final String[] REMOTE_CONTROL_APPS = {
            "com.teamviewer.quicksupport.market",
            "com.teamviewer.teamviewer.market.mobile",
            "com.anydesk.anydeskandroid",
            "com.realvnc.viewer.android",
            "com.rsupport.mvagent",
    };

    public interface CkRmActivityListener {
        void onDetected(String remoteName, Activity activity);
    }

    public static Set<String> CheckRmControl(Activity activity) {
        return ScanEngine.installedAmong(activity, REMOTE_CONTROL_APPS);
    }
}
