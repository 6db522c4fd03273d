/* Stand-in for Fabric (not served here): starting kits does nothing but log them. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "with " + kits.length + " kit(s)");
    }
}
