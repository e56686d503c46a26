/*
 * Shows short toasts using a context stored by init.
 */
package com.vallabex.fetalheartrate.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Kept as the application context so no activity is held. init must run before showShortToast.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showShortToast(String message) {
        Toast.makeText(sContext, message, Toast.LENGTH_SHORT).show();
    }
}
