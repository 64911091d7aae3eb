/*
 * Holds the application Context statically. initialize is package-private, reached through
 * TalraVikBuilder. getContext throws IllegalStateException until then.
 */
package us.talravik.core;

import android.content.Context;

public class TalraVikSdk {

    private static Context context;
    private static TalraVikSdk talraVikSdk;

    private TalraVikSdk() {

    }

    static void initialize(Context appContext) {
        context = appContext;
        talraVikSdk = new TalraVikSdk();
    }

    static boolean isInitialized() {
        // The marker instance and the context are set together in initialize, so true here means
        // getContext will not throw.
        return talraVikSdk != null;
    }

    public static TalraVikBuilder builder() {
        return new TalraVikBuilder();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("TalraVik hasn't been initialized yet! Initialize using a builder with a valid Context.");
        }

        return context;
    }
}
