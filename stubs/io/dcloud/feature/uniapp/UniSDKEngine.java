// Stand-in for the uni-app runtime (DCloud), which no registry serves: the registry of JS module
// names and the module classes behind them.
package io.dcloud.feature.uniapp;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class UniSDKEngine {
    private static final Map<String, Class<? extends UniModule>> MODULES = new HashMap<>();

    public static void registerUniModule(String moduleName, Class<? extends UniModule> moduleClass) {
        MODULES.put(moduleName, moduleClass);
    }

    /** The host's side: the module class that JS reaches under this name, or null. */
    public static Class<? extends UniModule> getModuleClass(String moduleName) {
        return MODULES.get(moduleName);
    }
}
