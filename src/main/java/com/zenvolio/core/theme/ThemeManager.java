package com.zenvolio.core.theme;

import com.zenvolio.core.BaseApplication;

import java.io.File;

/**
 * Keeps the skin package of the current theme in the app's private files ("theme/current.skin").
 */
public class ThemeManager {
    private static final String THEME_DIR = "theme";
    private static final String CURRENT_SKIN = "current.skin";

    /**
     * Creates the theme directory; BaseApplication runs this off the main thread at start.
     */
    public static void init() {
        getThemeDir().mkdirs();
    }

    public static String getSkinPath() {
        return new File(getThemeDir(), CURRENT_SKIN).getAbsolutePath();
    }

    /**
     * True when a skin package for the current theme is present.
     */
    public static boolean hasCurrentTheme() {
        return new File(getSkinPath()).isFile();
    }

    private static File getThemeDir() {
        return new File(BaseApplication.getContext().getFilesDir(), THEME_DIR);
    }
}
