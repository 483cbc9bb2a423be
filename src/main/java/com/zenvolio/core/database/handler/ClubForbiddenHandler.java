/*
 * Reads and writes the mute (forbidden) state of one own role in one club, kept as a single
 * ClubForbidden row keyed by club id and own role id. Saving inserts the row when it is absent.
 * When the row exists, the type argument picks what is overwritten: the per-member mute fields or
 * the whole-club flag. Two extra entry points pass straight through to the same save logic.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.ClubForbidden;
import com.zenvolio.core.database.dao.ClubForbiddenDao;

/**
 * 圈子禁言信息的接口类
 */
public class ClubForbiddenHandler {

    /*
     ///////////////////////////////////////////////////////////////////////////
     // 圈子禁言操作
     ///////////////////////////////////////////////////////////////////////////
     */
    public static ClubForbidden getClubForbidden(long cid, long roleId) {
        // Returns the row for the pair, or null when none exists or the query threw.
        long startTime = System.currentTimeMillis();
        ClubForbidden clubForbidden = null;
        try {
            clubForbidden = BaseApplication.getUserDaoSession().getClubForbiddenDao().queryBuilder().where(ClubForbiddenDao.Properties.ClubId.eq(cid), ClubForbiddenDao.Properties.MyRoleId.eq(roleId)).limit(1).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleForbiddenHandler", "getClubForbidden() cost time " + (System.currentTimeMillis()-startTime));
        return clubForbidden;
    }

    /**
     * A null argument stores nothing and only logs the elapsed time.
     */
    public static void saveClubForbidden(ClubForbidden clubForbidden, int type) {
        long startTime = System.currentTimeMillis();
        if (clubForbidden != null) {
            try {
                ClubForbidden savedForbidden = BaseApplication.getUserDaoSession().getClubForbiddenDao().queryBuilder().where(ClubForbiddenDao.Properties.ClubId.eq(clubForbidden.getClubId()), ClubForbiddenDao.Properties.MyRoleId.eq(clubForbidden.getMyRoleId())).limit(1).unique();
                // A new row is stored exactly as given, with all its fields, whatever the type.
                if (savedForbidden == null) {
                    BaseApplication.getUserDaoSession().getClubForbiddenDao().insert(clubForbidden);
                } else {
                    // Type 1 updates the per-member mute fields. Any other value updates only the
                    // whole-club flag and leaves the per-member fields alone.
                    if (type == 1) {
                        if (clubForbidden.getIsSingleForbidden()) {
                            savedForbidden.setForbiddenPeriod(clubForbidden.getForbiddenPeriod());
                            savedForbidden.setForbiddenStartTime(clubForbidden.getForbiddenStartTime());
                            savedForbidden.setIsSingleForbidden(clubForbidden.getIsSingleForbidden());
                        } else {
                            // When per-member mute is off, the period and start time are reset to
                            // 0 rather than copied. For example, an incoming row with period 3600
                            // and the flag false stores period 0.
                            savedForbidden.setForbiddenPeriod(0L);
                            savedForbidden.setForbiddenStartTime(0L);
                            savedForbidden.setIsSingleForbidden(clubForbidden.getIsSingleForbidden());
                        }
                    } else {
                        // Only the whole-club flag changes here; the stored period, start time and
                        // per-member flag keep their values.
                        savedForbidden.setIsAllForbidden(clubForbidden.getIsAllForbidden());
                    }
                    BaseApplication.getUserDaoSession().getClubForbiddenDao().update(savedForbidden);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.logError("CircleForbiddenHandler", "saveClubForbidden() cost time " + (System.currentTimeMillis()-startTime));
    }

    // Names the chat code calls; both delegate to saveClubForbidden.

    public static void save(ClubForbidden clubForbidden, int type) {
        saveClubForbidden(clubForbidden, type);
    }

    public static void saveClubForbidden2(ClubForbidden clubForbidden, int type) {
        saveClubForbidden(clubForbidden, type);
    }
}
