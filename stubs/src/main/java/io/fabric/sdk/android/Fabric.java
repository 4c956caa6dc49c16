// Stand-in for Fabric: with() only logs the kits it is given; none of them runs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) Log.d("Fabric", "kit " + kit.getClass().getName() + " not started (stand-in)");
    }
}
