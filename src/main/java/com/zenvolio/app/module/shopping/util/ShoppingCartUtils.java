/*
 * Keeps a per-user cart counter in preferences. Increasing or resetting it writes the value and
 * then sends a local broadcast so listeners can refresh, while reading it sends nothing. It also
 * offers a permission check for a user's role.
 */
package com.zenvolio.app.module.shopping.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.PrefsUtil;

/**
 * 购物车工具类
 */
public class ShoppingCartUtils {

    /**
     * Returns 0 when nothing is stored for this user yet.
     */
    public static int getCartNumber(long userId) {
        return PrefsUtil.getInt2(getCartNumberKey(userId), 0);
    }

    public static void resetCartNumber(long userId) {
        PrefsUtil.putInt3(getCartNumberKey(userId), 0);
        sendCartUpdateBroadcast();
    }

    public static void increaseCartNumber(long userId) {
        int cartNumber = PrefsUtil.getInt2(getCartNumberKey(userId), 0);
        cartNumber++;
        PrefsUtil.putInt3(getCartNumberKey(userId), cartNumber);
        sendCartUpdateBroadcast();
    }

    public static boolean hasRolePermission(UserRole userRole) {
        // Delegates to BarcodeLauncher with 0 as the second argument. hasPermissionForUser first
        // resolves the user's role through AppApplication.
        return BarcodeLauncher.hasPermission(userRole, 0);
    }

    public static boolean hasPermissionForUser(long userId) {
        UserRole userRole = AppApplication.getUserRole(userId);
        return hasRolePermission(userRole);
    }

    /**
     * One key per user id, so counters of different users never mix; user 42 uses
     * "cart_goods_number_42".
     */
    private static String getCartNumberKey(long userId) {
        return "cart_goods_number_" + userId;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get it.
     */
    public static void sendCartUpdateBroadcast() {
        Intent intent = new Intent("action_shopping_cart_number_update");
        LocalBroadcastManager.getInstance(AppApplication.getContext()).sendBroadcast(intent);
    }
}
