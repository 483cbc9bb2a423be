/*
 * Both methods send the same profile-update broadcast and differ only in the log text. Callers of
 * either one get identical refresh behaviour.
 */
package com.zenvolio.app.module.shopping.util;

import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.LogUtil2;

/**
 * 订单数发生变化的帮助类
 */
public class OrderBadgeUtils {

    public static void deleteWaitPayCount() {
        BroadcastSender.sendProfileUpdate();
        LogUtil2.logInfo("OrderUtils", "orderWaitPayCountDelete");
    }

    public static void addWaitPayCount() {
        BroadcastSender.sendProfileUpdate();
        LogUtil2.logInfo("OrderUtils", "orderWaitPayCountAdd");
    }
}
