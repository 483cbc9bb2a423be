/*
 * Caches the live-stream files that are waiting to upload, one LiveUploadTask row per file,
 * through static helpers over the user DAO session. Tasks are added with insertOrReplace and read
 * back per room in three ways: all at once, as the first match, or as the match with the highest
 * id. They are removed one file at a time or for a whole room. Every helper catches its exceptions
 * and logs them, then returns 0, null or nothing, so a null result means either no task or a
 * failed query.
 */
package com.zenvolio.core.video.live.db;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.LiveUploadTask;
import com.zenvolio.core.database.dao.LiveUploadTaskDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.List;

/**
 * Describe: 直播上传文件缓存表的操作类
 */

public class DbLiveUploadTaskUtils {
    /**
     * 返回该直播上传文件缓存表当前的总记录数
     * @return 缓存记录数
     */
    public static long getTaskCount() {
        try {
            // Counts every row in the table, whatever its room.
            return BaseApplication.getUserDaoSession().getLiveUploadTaskDao().count();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "getCount exception=" + e.getMessage());
            return 0;
        }
    }

    /**
     * 根据房间号，批量查询现有的直播上传文件记录
     * @param roomNo  文件记录的房间号
     * @return  查到的结果集，缺省返回null
     */
    public static List<LiveUploadTask> getTasksByRoomNo(String roomNo) {
        // Null means the query threw. An empty list means the room has no cached files.
        List<LiveUploadTask> list = null;
        try {
            list = BaseApplication.getUserDaoSession().getLiveUploadTaskDao().queryBuilder()
                    .where(LiveUploadTaskDao.Properties.RoomNo.eq(roomNo))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "getTask roomNo=" + roomNo + " exception=" + e.getMessage());
        }
        return list;
    }

    /**
     * 新增直播上传文件的记录
     * @param task  待缓存的上传文件记录
     */
    public static void addTask(LiveUploadTask task) {
        try {
            // Replaces any row that shares the task's primary key instead of throwing on a
            // duplicate.
            BaseApplication.getUserDaoSession().getLiveUploadTaskDao().insertOrReplace(task);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "addTask filePath=" + task.getFilePath() + " exception=" + e.getMessage());
        }
    }

    /**
     * 删除某条直播上传文件的记录
     * @param roomNo    需删除任务的房间编号
     * @param filePath  需删除任务的文件路径
     */
    public static void deleteTask(String roomNo, String filePath) {
        // A null filePath returns early with a log line and deletes nothing. roomNo gets no such
        // check.
        if (filePath == null) {
            LogUtil2.logError("DbLiveUploadTaskUtils", "deleteTask, filePath is null");
            return;
        }
        try {
            // Both conditions passed to where() must hold, so only a row matching both room and
            // path is removed.
            BaseApplication.getUserDaoSession().getLiveUploadTaskDao().queryBuilder()
                    .where(LiveUploadTaskDao.Properties.RoomNo.eq(roomNo), LiveUploadTaskDao.Properties.FilePath.eq(filePath))
                    .limit(1) // 限定取第一条数据
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "deleteTask roomNo=" + roomNo + " filePath=" + filePath + " exception=" + e.getMessage());
        }
    }

    /**
     * 获取某个房间号下，上传文件任务的第一条记录
     * @param roomNo  房间号
     * @return  结果集中的第1条记录，缺省返回null
     */
    public static LiveUploadTask getFirstTaskByRoomNo(String roomNo) {
        // No ordering is applied, so "first" is whichever matching row the database returns first.
        // getLastTaskByRoomNo sorts by id instead. unique() yields null when nothing matches.
        LiveUploadTask task = null;
        try {
            task = BaseApplication.getUserDaoSession().getLiveUploadTaskDao().queryBuilder()
                    .where(LiveUploadTaskDao.Properties.RoomNo.eq(roomNo))
                    .limit(1)
                    .unique();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "getFirstTaskByRoomNo roomNo=" + roomNo + " exception=" + e.getMessage());
        }
        return task;
    }

    /**
     * 获取某个房间号下，上传文件任务最晚被缓存的记录（按id降序取第一条）
     * @param roomNo  房间号
     * @return  结果集中的第1条记录，缺省返回null
     */
    public static LiveUploadTask getLastTaskByRoomNo(String roomNo) {
        LiveUploadTask task = null;
        try {
            // Sorting by id descending and taking one row gives the task with the largest id. For
            // example, ids 4, 7 and 9 in the room return the task with id 9.
            task = BaseApplication.getUserDaoSession().getLiveUploadTaskDao().queryBuilder()
                    .where(LiveUploadTaskDao.Properties.RoomNo.eq(roomNo))
                    .orderDesc(LiveUploadTaskDao.Properties.Id) // 按id做降序排列
                    .limit(1)
                    .unique();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "getLastTaskByRoomNo roomNo=" + roomNo + " exception=" + e.getMessage());
        }
        return task;
    }

    /**
     * 根据房间号，批量删除现有的直播上传文件记录
     * @param roomNo  文件记录的房间号
     */
    public static void deleteTasksByRoomNo(String roomNo) {
        // Logs at error level before the delete, on every call, including ones that succeed.
        LogUtil2.logError("DbLiveUploadTaskUtils", "deleteTask, roomNo=" + roomNo);
        try {
            // No limit here: every cached file of the room is deleted in one statement.
            BaseApplication.getUserDaoSession().getLiveUploadTaskDao().queryBuilder()
                    .where(LiveUploadTaskDao.Properties.RoomNo.eq(roomNo))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("DbLiveUploadTaskUtils", "deleteTask roomNo=" + roomNo + " exception=" + e.getMessage());
        }
    }
}
