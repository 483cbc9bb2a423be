/*
 * Returns true for type codes outside 1 to 16 or equal to 13; for example, 0, 13 and 17 are
 * invalid.
 */
package com.zenvolio.core.chat.service2;

public class MsgTypeChecker {

    /**
     * 判断消息是否合法
     */
    public static boolean isInvalidMsgType(int type) {
        // 过滤合法的消息类型
        if (type < 1
                || type > 16
                || type == 13) {
            return true;
        }

        return false;
    }
}
