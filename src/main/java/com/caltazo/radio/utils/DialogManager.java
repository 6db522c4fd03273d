package com.caltazo.radio.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;

public class DialogManager {
    /**
     * Built once from the first caller's context and theme, and reused after that. Only title,
     * message and icon are reset; anything else set by earlier callers stays.
     */
    private static AlertDialog.Builder builder;
    public static AlertDialog.Builder getDialog(Context ctx, String title, String message, @DrawableRes int icon) {

        if(builder == null) {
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
