// Stand-in for the v7lin android-env skin library (GitHub only, not served by a registry).
package com.v7lin.android.env;

/**
 * Where the skin resources come from (the setup handed to EnvResManager).
 */
public interface EnvSetup {
}
