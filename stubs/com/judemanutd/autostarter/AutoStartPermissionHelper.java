// Stand-in for the auto-start helper library (not served here): it looks for a vendor's
// auto-start settings screen on the device and opens the first one found.
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AutoStartPermissionHelper {

    /**
     * This stub tries only these four screens, on any device; the library it imitates covers more
     * device makers.
     */
    private static final ComponentName[] SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
    };

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    private Intent findScreen(Context context) {
        for (ComponentName screen : SCREENS) {
            Intent intent = new Intent().setComponent(screen);
            if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return intent;
            }
        }
        return null;
    }

    public boolean isAutoStartPermissionAvailable(Context context) {
        return findScreen(context) != null;
    }

    public boolean getAutoStartPermission(Context context) {
        Intent intent = findScreen(context);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
