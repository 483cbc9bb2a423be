// Stand-in for the v7lin android-env skin library (GitHub only, not served by a registry).
package com.v7lin.android.env;

/**
 * Process-wide holder of the skin setup and the checker that validates it.
 */
public class EnvResManager {
    private static final EnvResManager GLOBAL = new EnvResManager();

    private EnvSetup envSetup;
    private SkinChecker skinChecker;

    public static EnvResManager getGlobal() {
        return GLOBAL;
    }

    public void setEnvSetup(EnvSetup envSetup) {
        this.envSetup = envSetup;
    }

    public void setSkinChecker(SkinChecker skinChecker) {
        this.skinChecker = skinChecker;
    }
}
