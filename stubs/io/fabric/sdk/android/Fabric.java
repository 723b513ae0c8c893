// Stand-in for Fabric: keeps the kits it is started with, so that their getInstance finds them,
// and sends nothing anywhere; not the library.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();
    private final Map<Class<?>, Kit> kits = new HashMap<>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (INSTANCE) {
            for (Kit kit : kits) {
                INSTANCE.kits.put(kit.getClass(), kit);
            }
        }
        return INSTANCE;
    }

    /** The kit of this class given to with, or null. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        synchronized (INSTANCE) {
            return kitClass.cast(INSTANCE.kits.get(kitClass));
        }
    }
}
