/*
 * Static helpers count, insert or replace, update, delete and list cached live rooms through the
 * LiveRoom DAO of BaseApplication.getUserDaoSession(). The DAO is fetched again on every call, so
 * this class holds no state. Each helper catches any exception and prints or logs it, then returns
 * 0, null or nothing, so a caller never sees a database error.
 */
package com.zenvolio.core.video.live.db;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LiveRoom;
import com.zenvolio.core.database.dao.LiveRoomDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.List;

/**
 * Describe: 直播房间工具类
 */

public class DbLiveRoomUtils {
    /**
     * 根据用户uid，获取该用户当前缓存房间的记录总数
     * @param uid  用户uid
     */
    public static long getRoomCount(long uid) {
        try {
            // The count runs in the database without loading rows. A failure also returns 0, so a
            // caller cannot tell an error from a user with no cached rooms.
            return BaseApplication.getUserDaoSession().getLiveRoomDao().queryBuilder()
                    .where(LiveRoomDao.Properties.Uid.eq(uid))
                    .count();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveRoomUtils", "getCount uid=" + uid + " exception=" + e.getMessage());
            return 0;
        }
    }

    /**
     * 新增直播房间
     * @param room  待缓存的房间对象
     */
    public static void addRoom(LiveRoom room) {
        try {
            // insertOrReplace overwrites a row with the same primary key instead of failing, so
            // adding the same room twice leaves one row.
            BaseApplication.getUserDaoSession().getLiveRoomDao().insertOrReplace(room);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveRoomUtils", "addRoom roomNo=" + room.getRoomNo() + " exception=" + e.getMessage());
        }
    }

    public static void updateRoom(LiveRoom liveRoom){
        try {
            // update() rewrites the stored row that matches the entity's key. Unlike the other
            // helpers, a failure is only printed, not logged through LogUtil2.
            BaseApplication.getUserDaoSession().getLiveRoomDao().update(liveRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据房间号，删除直播房间
     * @param roomNo  房间号
     */
    public static void deleteRoom(String roomNo) {
        try {
            // Deletes at most one row whose roomNo matches. The delete runs without detaching
            // entities the DAO session already holds.
            BaseApplication.getUserDaoSession().getLiveRoomDao().queryBuilder()
                    .where(LiveRoomDao.Properties.RoomNo.eq(roomNo))
                    .limit(1) // 限定取第一条数据
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveRoomUtils", "deleteRoom roomNo=" + roomNo + " exception=" + e.getMessage());
        }
    }


    /**
     * 获取某用户所有的缓存房间
     * @return 查到的结果集，缺省返回null
     */
    public static List<LiveRoom> getAllRooms(long uid) {
        // Stays null when the query throws. A caller must treat null as a failed query and an
        // empty list as a uid with no rooms.
        List<LiveRoom> list = null;
        try {
            list = BaseApplication.getUserDaoSession().getLiveRoomDao().queryBuilder()
                    .where(LiveRoomDao.Properties.Uid.eq(uid))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveRoomUtils", "getAllRoom uid=" + uid + " exception=" + e.getMessage());
        }
        return list;
    }

}
