/*
 * Collects modules, then initializes TalraVikSdk with a Context and calls each module's initModule
 * in the order they were added.
 */
package us.talravik.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TalraVikBuilder {
    private List<Module> modules;

    public TalraVikBuilder() {
        modules = new ArrayList<>(0);
    }

    public TalraVikBuilder addModule(Module module) {
        modules.add(module);
        return this;
    }

    public void initialize(Context context) {
        // Only the first initialize does anything; later calls, with any modules, are ignored.
        if (!TalraVikSdk.isInitialized()) {
            TalraVikSdk.initialize(context);

            for (Module module : modules) {
                module.initModule();
            }
        }
    }
}
