/*
 * Maps a server URL to the local file downloaded for it, so the file can be reused. Each mapping
 * also records the file's length when it was stored. A lookup returns the path only while the file
 * still exists, is not a directory and has that same length; otherwise it deletes the mapping and
 * returns null. Setup and delete are the write side, and the suffixed methods forward to the
 * originals.
 */
package com.zenvolio.core.database.handler;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.ServerUrlLocalPathRelationship;
import com.zenvolio.core.database.dao.ServerUrlLocalPathRelationshipDao;

import java.io.File;

/**
 * 通用信息的接口类
 */
public class CommonHandler {


    /*
     ///////////////////////////////////////////////////////////////////////////
     // 服务器路径与本地路径的对应关系
     ///////////////////////////////////////////////////////////////////////////
     */

    /**
     * 获取“服务器路径与本地路径的对应关系”中与指定服务器路径对应的本地路径
     */
    public static String getLocalPathByServerUrl(String serverUrl) {
        // Any value not starting with "http" returns null without touching the database; "https"
        // URLs pass this check.
        if (TextUtils.isEmpty(serverUrl) || !serverUrl.startsWith("http")) {
            return null;
        }
        ServerUrlLocalPathRelationship serverUrlLocalPathRelationship = null;
        try {
            long startTime = System.currentTimeMillis();
            // At most one mapping is read; if several rows share the URL, the first one the query
            // returns is used.
            serverUrlLocalPathRelationship = BaseApplication.getUserDaoSession().getServerUrlLocalPathRelationshipDao().queryBuilder().where(ServerUrlLocalPathRelationshipDao.Properties.ServerUrl.eq((Object) serverUrl)).limit(1).unique();
            LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() cost time " + (System.currentTimeMillis() - startTime) + ", url=" + serverUrl);
        } catch (Exception e) {
            LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() Exception=" + e.getMessage());
            e.printStackTrace();
        }
        if (serverUrlLocalPathRelationship == null) {
            LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() relationship == null");
            return null;
        }
        String localPath = serverUrlLocalPathRelationship.getLocalPath();
        long recordedLength = serverUrlLocalPathRelationship.getFileLength();
        if (localPath != null) {
            File localFile = new File(localPath);
            if (localFile.exists() && !localFile.isDirectory()) {
                long localFileLength = localFile.length();
                // Length is the only change check. For example, a recorded length of 2048 and a
                // current file of 1024 bytes counts as modified. A file rewritten with the same
                // length still passes.
                if (localFileLength == recordedLength) {
                    LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() url=" + serverUrl + ", localPath=" + localPath);
                    return localPath;
                } else {
                    LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() 本地文件已被修改");
                    // Dropping the stale mapping means later lookups for this URL return null at
                    // the database step until a new mapping is set up.
                    deleteServerUrlLocalPathRelationship(serverUrl);
                    return null;
                }
            } else {
                LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() 本地文件不存在");
                deleteServerUrlLocalPathRelationship(serverUrl);
                return null;
            }
        } else {
            // A row with no local path is kept, unlike the missing-file and changed-length cases,
            // which delete it.
            LogUtil2.logError("CommonHandler", "getLocalPathByServerUrl() localPath == null");
            return null;
        }
    }

    /**
     * 往“服务器路径与本地路径的对应关系”中添加一条对应关系
     */
    public static void setupServerUrlLocalPathRelationship(String serverUrl, String localPath) {
        long startTime = System.currentTimeMillis();
        File file = new File(localPath);
        // Nothing is stored for a missing path or a directory, because the lookup's length check
        // needs a real file.
        if (!file.exists() || file.isDirectory()) {
            LogUtil2.logError("CommonHandler", "setupServerUrlLocalPathRelationship() 本地文件不存在");
            return;
        }
        ServerUrlLocalPathRelationship serverUrlLocalPathRelationship = new ServerUrlLocalPathRelationship();
        serverUrlLocalPathRelationship.setServerUrl(serverUrl);
        serverUrlLocalPathRelationship.setLocalPath(localPath);
        // The length captured here is the value getLocalPathByServerUrl compares against.
        serverUrlLocalPathRelationship.setFileLength(file.length());
        // Each call inserts a new row; no existing mapping for the URL is looked up or removed
        // first.
        try {
            // 插入新的对应关系
            BaseApplication.getUserDaoSession().getServerUrlLocalPathRelationshipDao().insert(serverUrlLocalPathRelationship);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CommonHandler", "setupServerUrlLocalPathRelationship() cost time " + (System.currentTimeMillis() - startTime) + ", serverUrl=" + serverUrl + ", localPath=" + localPath);
    }

    public static void deleteServerUrlLocalPathRelationship(String url) {
        if (url == null) {
            LogUtil2.logError("CommonHandler", "deleteServerUrlLocalPathRelationship() url == null");
            return;
        }
        try {
            // Deletes by URL only and does not check the local file.
            BaseApplication.getUserDaoSession().getServerUrlLocalPathRelationshipDao().queryBuilder().where(ServerUrlLocalPathRelationshipDao.Properties.ServerUrl.eq((Object) url)).limit(1).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("CommonHandler", "deleteServerUrlLocalPathRelationship() delete succeed, url=" + url);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logError("CommonHandler", "deleteServerUrlLocalPathRelationship() delete failed");
        }
    }

    // Names most callers use; each delegates to the method above.

    public static String getLocalPathByServerUrl2(String serverUrl) {
        return getLocalPathByServerUrl(serverUrl);
    }

    public static void setupServerUrlLocalPathRelationship2(String serverUrl, String localPath) {
        setupServerUrlLocalPathRelationship(serverUrl, localPath);
    }
}
