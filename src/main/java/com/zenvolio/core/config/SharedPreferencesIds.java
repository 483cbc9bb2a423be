package com.zenvolio.core.config;

/**
 * Root of the classes that name shared-preference keys (GoodsPrefs extends it).
 */
public class SharedPreferencesIds {
}
