/*
 * Stores circles (clubs) and their member lists in the per-user greenDAO session from
 * BaseApplication. Clubs are keyed by club id plus role id: they are saved only when absent, read
 * by role or by id, and deleted by either key. Each member is one row holding the whole ClubMember
 * as Gson JSON, so a member search is a LIKE over that JSON text, and each matching row is turned
 * back into a ClubMember. Database calls sit in try/catch blocks that only print the stack trace,
 * so callers see a failure only as a null result or no change.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.LocalClub;
import com.zenvolio.core.database.bean.LocalClubMember;
import com.zenvolio.core.database.dao.LocalClubDao;
import com.zenvolio.core.database.dao.LocalClubMemberDao;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;

import java.util.ArrayList;
import java.util.List;

public class CircleHandler {

    /**
     * Insert-if-absent: a club counts as present only when a row has both the same id and the same
     * role id, so one club id can be stored once per role. An existing row is left as it is and is
     * not refreshed from the argument.
     */
    public static void saveClub(LocalClub localClub) {
        long startTime = System.currentTimeMillis();
        try {
            LocalClub savedClub = BaseApplication.getUserDaoSession().getLocalClubDao().queryBuilder().where(LocalClubDao.Properties.Id.eq(localClub.getId()), LocalClubDao.Properties.Roleid.eq(localClub.getRoleid())).limit(1).unique();
            if (savedClub == null) {
                BaseApplication.getUserDaoSession().getLocalClubDao().insert(localClub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleHandler", "saveClub() cost time "+(System.currentTimeMillis()-startTime));
    }

    /**
     * Returns every club stored for the role, an empty list when none match, and null only when
     * the query threw.
     */
    public static List<LocalClub> getClubs(long roleId) {
        long startTime = System.currentTimeMillis();
        List<LocalClub> clubList = null;
        try {
            clubList = BaseApplication.getUserDaoSession().getLocalClubDao().queryBuilder().where(LocalClubDao.Properties.Roleid.eq(roleId)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleHandler", "getClubs() cost time "+(System.currentTimeMillis()-startTime));
        return clubList;
    }

    /**
     * Matches on club id alone, so it can return one row for each role that saved this club; that
     * is why the result is a list.
     */
    public static List<LocalClub> getClubById(long cid) {
        long startTime = System.currentTimeMillis();
        List<LocalClub> clubList = null;
        try {
            clubList = BaseApplication.getUserDaoSession().getLocalClubDao().queryBuilder().where(LocalClubDao.Properties.Id.eq(cid)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleHandler", "getClubById() cost time "+(System.currentTimeMillis()-startTime));
        return clubList;
    }

    /**
     * Removes this club for this role only; rows that other roles saved under the same club id
     * stay. Entities already loaded in the session are not detached.
     */
    public static void deleteClub(long cid, long roleId) {
        long startTime = System.currentTimeMillis();
        try {
            BaseApplication.getUserDaoSession().getLocalClubDao().queryBuilder().where(LocalClubDao.Properties.Roleid.eq(roleId), LocalClubDao.Properties.Id.eq(cid)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleHandler", "deleteClub() cost time "+(System.currentTimeMillis()-startTime));
    }

    public static void deleteClubsByRid(long roleId) {
        long startTime = System.currentTimeMillis();
        try {
            // Removes every club row whose role id matches, in one delete statement.
            BaseApplication.getUserDaoSession().getLocalClubDao().queryBuilder().where(LocalClubDao.Properties.Roleid.eq(roleId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleHandler", "deleteClubsByRid() cost time "+(System.currentTimeMillis()-startTime));
    }

    /**
     * Copies only the image path from the argument onto the first stored row with the same id,
     * whatever its role, and writes that row back. The argument's other fields are ignored.
     */
    public static void updateClubImg(LocalClub localClub) {
        try {
            long startTime = System.currentTimeMillis();

            LocalClub savedClub = BaseApplication.getUserDaoSession().getLocalClubDao().queryBuilder().where(LocalClubDao.Properties.Id.eq(localClub.getId())).limit(1).unique();
            savedClub.setImgPath(localClub.getImgPath());
            BaseApplication.getUserDaoSession().getLocalClubDao().update(savedClub);

            LogUtil2.logError("CircleHandler", "updateClubImg() cost time "+(System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row gets the member's role id as its id and cid as its club id. insertOrReplaceInTx
     * writes the whole batch in one transaction and replaces any row with the same primary key.
     */
    public static void saveMembers(List<ClubMember> clubMembers, long cid) {
        long startTime = System.currentTimeMillis();
        ArrayList<LocalClubMember> localClubMembers = new ArrayList<>();
        for (ClubMember clubMember : clubMembers) {
            LocalClubMember localClubMember = new LocalClubMember();
            localClubMember.setCid(cid);
            localClubMember.setId(clubMember.getRole().getId());
            // The full ClubMember is serialized, so getMembers can rebuild it from this one
            // column.
            localClubMember.setContent(GsonUtil.gson.toJson(clubMember));
            localClubMembers.add(localClubMember);
        }
        try {
            BaseApplication.getUserDaoSession().getLocalClubMemberDao().insertOrReplaceInTx(localClubMembers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("CircleHandler", "saveMembers() cost time " + (System.currentTimeMillis()-startTime));
    }

    /**
     * Deletes the member whose id is rid, within the club whose club id column equals cfmRoleId.
     */
    public static void deleteMembers(long cfmRoleId, long rid) {
        try {
            long startTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getLocalClubMemberDao().queryBuilder().where(LocalClubMemberDao.Properties.Cid.eq(cfmRoleId), LocalClubMemberDao.Properties.Id.eq(rid)).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("CircleHandler", "deleteMembers() cost time "+(System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the query threw. Otherwise it returns a list, possibly empty, of
     * members rebuilt from their stored JSON.
     */
    public static ArrayList<ClubMember> getMembers(long cid, String keyword) {
        long startTime = System.currentTimeMillis();
        ArrayList<ClubMember> clubMembers = new ArrayList<>();
        List<LocalClubMember> localClubMembers = null;
        try {
            // The keyword is wrapped as "%" + keyword + "%", so keyword "ab" matches any member of
            // the club whose stored JSON text contains "ab" anywhere, in any field.
            localClubMembers = BaseApplication.getUserDaoSession().getLocalClubMemberDao().queryBuilder().where(LocalClubMemberDao.Properties.Cid.eq(cid), LocalClubMemberDao.Properties.Content.like("%" + keyword + "%")).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localClubMembers == null)
            return null;
        for (LocalClubMember localClubMember : localClubMembers) {
            ClubMember clubMember = GsonUtil.gson.fromJson(localClubMember.getContent(), ClubMember.class);
            clubMembers.add(clubMember);
        }
        LogUtil2.logError("CircleHandler", "getMembers() cost time " + (System.currentTimeMillis()-startTime));
        return clubMembers;
    }

}
