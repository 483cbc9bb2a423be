/*
 * Finds the other party's role id in a private chat channel id, whose third underscore-separated
 * field holds two role ids joined by a hyphen. It also picks a message's target id from that
 * channel id or from the sender's interest id.
 */
package com.zenvolio.core.chat.service2;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.chat.bean.MessageObj;

/**
 *  聊天id组成规则相关方法类
 *
 */
public class ChatIdUtils {

    /**
     * 获取私人聊天对方角色id
     * @param roleId 自己角色id
     * @param cid 聊天通道id
     * @return 返回对方角色id
     */
    public static long getPeerRoleId(long roleId,String cid) {
        // For cid "a_b_7-9" and roleId 7, cids[2] is "7-9" and the result is 9; when roleId is not
        // 7, the result is 7, even if roleId matches neither id.
        String[] cids = cid.split("_");
        String[] ids = cids[2].split("-");
        if (Long.parseLong(ids[0]) == roleId) {
            return Long.parseLong(ids[1]);
        } else {
            return Long.parseLong(ids[0]);
        }
    }

    public static long getTargetId(MessageObj mobj){
        long targetId = 0;
        // Scope 5 reads the peer from the channel id; any other scope maps the sender's interest
        // id to a role id.
        if(mobj.scope == 5) {
            targetId = getCidPeerRoleId(mobj);
        }else {
            targetId = BaseApplication.getRoleIdByInterestId(
                    mobj.content.sender.interestID);
        }
        return targetId;
    }

    private static long getCidPeerRoleId(MessageObj mobj) {
        String[] cids = mobj.content.cid.split("_");
        String[] ids = cids[2].split("-");
        long roleId = mobj.content.sender.roleID;
        if (Long.parseLong(ids[0]) == roleId) {
            return Long.parseLong(ids[1]);
        } else {
            return Long.parseLong(ids[0]);
        }
    }

}
