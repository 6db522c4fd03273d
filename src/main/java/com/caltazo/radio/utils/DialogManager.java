package com.caltazo.radio.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;

public class DialogManager {
    /**
     * Built from a caller's context and theme, and reused while the same context asks again. Only
     * title, message and icon are reset; anything else set by earlier calls stays.
     */
    private static AlertDialog.Builder builder;
    private static Context builderContext;
    public static AlertDialog.Builder getDialog(Context ctx, String title, String message, @DrawableRes int icon) {

        // Another context, such as a new activity after the first one finished, gets its own
        // builder, since a dialog can only show in a live activity's window.
        if(builder == null || builderContext != ctx) {
            builderContext = ctx;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Dialog_Alert);
            else
                builder = new AlertDialog.Builder(ctx);
        }

        builder.setTitle(title)
                .setMessage(message)
                .setIcon(icon);

        return builder;
    }

}
