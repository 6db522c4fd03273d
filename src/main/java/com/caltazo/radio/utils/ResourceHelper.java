/*
 * Resolves a color attribute against the theme declared for the application, applied to a fresh
 * package context, so the caller's own context theme does not matter.
 */
package com.caltazo.radio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ResourceHelper {

    public static int getThemeColor(Context context, int id, int defaultColor) {
        int result = 0;
        final String mPackage = context.getPackageName();
        try {
            Context packageContext = context.createPackageContext(mPackage, 0);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(mPackage, 0);
            // The package context is given the application's theme so the attribute resolves as it
            // would inside the app.
            packageContext.setTheme(applicationInfo.theme);
            Resources.Theme theme = packageContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[] {
                    id
            });
            result = ta.getColor(0, defaultColor);
            // A TypedArray must be recycled once its values have been read.
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
