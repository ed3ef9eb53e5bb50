/*
 * Shared helpers around a stored application context. init must run before isInstalled, or before
 * BaseDownloadAdapter reads getContext, or they see null. The launch helpers take their own
 * context and report success as a boolean.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class CommonUtils {
    private static Context appContext;

    /**
     * The library's start: keeps the application context for the parts that have none of their own.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isInstalled(String pkg) {
        // An empty package name and an uninitialized context both give false instead of throwing.
        if (isEmpty(pkg) || appContext == null) return false;
        try {
            appContext.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean openApp(boolean newTask, Context context, String deepLink, String pkg) {
        if (isEmpty(deepLink)) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // Setting the package restricts the deep link to that app. If the app is missing,
            // startActivity throws and openApp returns false.
            if (!isEmpty(pkg)) intent.setPackage(pkg);
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.d("ssp_sdk", "openApp: " + deepLink, e);
            return false;
        }
    }

    public static boolean launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) return false;
        // NEW_TASK is always added, so even the application context can start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
