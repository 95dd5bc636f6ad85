/*
 * Builds a fixed array of explicit intents, each one naming a settings activity by its package and
 * class. The array is built once when the class loads and is shared by every reader. Nothing here
 * checks whether an activity is installed, so each entry stays in the array on every device, and
 * the order means something only to the code that walks it.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.ComponentName;
import android.content.Intent;

/**
 * The phone makers' protected-apps and auto-start settings screens, in the order
 * ProtectedAppsHelper tries them.
 */
public class ProtectedAppIntents {
    /**
     * A package can appear twice with different activities, and each pair becomes its own intent,
     * so both are separate entries.
     */
    public static final Intent[] INTENTS = {
            screen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            screen("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            screen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            screen("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            screen("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            screen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            screen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            screen("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            screen("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            screen("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            screen("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
    };

    /**
     * Sets only the component, with no action, data or flags, so the intent is explicit and can
     * open only the named activity.
     */
    private static Intent screen(String packageName, String activityName) {
        return new Intent().setComponent(new ComponentName(packageName, activityName));
    }
}
