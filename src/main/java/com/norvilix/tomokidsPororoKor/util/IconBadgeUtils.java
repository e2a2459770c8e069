/*
 * Keeps a launcher icon badge count in preferences under the app's package name and announces it
 * with a BADGE_COUNT_UPDATE broadcast naming the package and its launcher activity.
 * updateIconBadgeCount clamps the count to getMaxCount, stores it, then broadcasts, and resetBadge
 * is that same path with zero.
 */
package com.norvilix.tomokidsPororoKor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IconBadgeUtils{

    public static final String TAG_ICON_BADGE = "TAG_ICON_BADGE";
    public static final String TAG_ICON_BADGE_MAXCOUNT = "TAG_ICON_BADGE_MAXCOUNT";
    private static int m_nDefaultMaxCount = 300;

    public static void resetBadge(Context context) {
    	IconBadgeUtils.updateIconBadgeCount(context,0);
    }

    /**
     * Unlike the other members this is an instance method, so it needs an IconBadgeUtils object;
     * values of 999 or more are stored as 999, and negatives pass through unchanged.
     */
    public void setMaxBadgeCount(Context context, int nCount){
        if(nCount >= 999){
            nCount = 999;
        }

        String PACKAGE_NAME = context.getPackageName();
        PreferencesUtility.set(context, PACKAGE_NAME, TAG_ICON_BADGE_MAXCOUNT, nCount);
    }

    public static int getMaxCount(Context context){
        String PACKAGE_NAME = context.getPackageName();
        int nMaxCount = PreferencesUtility.getInt(context, PACKAGE_NAME, TAG_ICON_BADGE_MAXCOUNT);

        // The stored maximum only raises the default: a stored 500 returns 500, while a stored
        // 100, or anything up to 300, returns 300.
        if(nMaxCount <= m_nDefaultMaxCount){
            nMaxCount = m_nDefaultMaxCount;
        }

        return nMaxCount;
    }

    private static void updateBadgeCount(Context context, int nCount){
        String PACKAGE_NAME = context.getPackageName();
        PreferencesUtility.set(context, PACKAGE_NAME, TAG_ICON_BADGE, nCount);
    }

    public static int getBadgeCount(Context context){
        String PACKAGE_NAME = context.getPackageName();
        return PreferencesUtility.getInt(context, PACKAGE_NAME, TAG_ICON_BADGE);
    }

    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        //create the intent with default start activity for your application
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // Returns the first launcher activity whose package matches this app's, compared ignoring
        // case, or null when none matches; that result goes into the broadcast extra.
        for (ResolveInfo resolveInfo : resolveInfos){
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())){
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }


    public static void updateIconBadgeCount(Context context, int nCount){
        try {

            // With a stored maximum of 500, a count of 1200 becomes 500 and 42 stays 42; negative
            // counts are not clamped.
            if(nCount >= IconBadgeUtils.getMaxCount(context))
                nCount = IconBadgeUtils.getMaxCount(context);

            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName(context));
            intent.putExtra("badge_count", nCount);

            // The clamped value is what gets saved, so getBadgeCount returns the same number that
            // was broadcast.
            updateBadgeCount(context,nCount);

            context.sendBroadcast(intent);

        }
        catch (Exception e) {
            // If sendBroadcast throws, the count is already stored; a failure before the save
            // leaves the stored count unchanged.
            e.printStackTrace();
        }
    }
}
