/*
 * Stores remarks in the RemarksDao table, where a row is identified by rid, type and key, copying
 * fields from network Remark beans into Remarks rows. addRemarkList2 replaces the whole table, and
 * addOrUpdateRemark2 either updates the text of a matching row or inserts a new one. Two lookups
 * are provided, one by exact key and one by a substring of the remark text. Every method except
 * addOrUpdateRemark2 swallows exceptions silently, and each logs its elapsed time.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.Remarks;
import com.zenvolio.core.database.dao.RemarksDao;
import com.zenvolio.core.network.restful.api.request.profile.Remark;

import java.util.ArrayList;
import java.util.List;

public class RemarksHandler {
	/** 根据类型模糊查找Remarks列表 **/
	public static List<Remarks> searchRemarks2(long rid,int type, String remark) {
		LogUtil2.logError("RemarksHandler", remark);
		long t = System.currentTimeMillis();
		try {
			// The remark text is wrapped in % for a SQL LIKE substring match, so "ab" matches
			// "cabin"; any % or _ in the input also acts as a wildcard.
			List<Remarks> list = BaseApplication.getUserDaoSession().getRemarksDao().queryBuilder().where(RemarksDao.Properties.Type.eq(type),
					RemarksDao.Properties.Rid.eq(rid)

					, RemarksDao.Properties.Remark.like("%"+remark+"%")) .list();
			// Returning here skips the timing log, which is reached only when the query throws.
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
		}
		LogUtil2.logError("RemarksHandler", "searchRemarks() cost time "+(System.currentTimeMillis() - t));

		return null;
	}



	/** 删除所有备注 **/
	private static void clearRemarks2() {
		long t = System.currentTimeMillis();
		try {
			BaseApplication.getUserDaoSession().getRemarksDao().deleteAll();
		} catch (Exception e) {
		}
		LogUtil2.logError("RemarksHandler", "clearRemarks() cost time "+(System.currentTimeMillis() - t));

	}

	/** 查询备注 **/
	public static String getRemark2(long rid,int type, String key) {
		long t = System.currentTimeMillis();
		try {
			// limit(1) stops greenDAO's unique() from throwing when duplicate (type, key, rid)
			// rows exist; the first match is returned.
			Remarks r =  BaseApplication.getUserDaoSession().getRemarksDao().queryBuilder()
					.where(RemarksDao.Properties.Type.eq(type),
							RemarksDao.Properties.Key.eq((Object) key),
							RemarksDao.Properties.Rid.eq(rid))
					.limit(1)
					.unique();
			if (r != null) {
				return r.getRemark();
			}
		} catch (Exception e) {
		}
		LogUtil2.logError("RemarksHandler", "getRemark() cost time "+(System.currentTimeMillis() - t));
		return null;
	}

	/** 增加备注 **/
	private static void addRemark2(Remark remark) {
		long t = System.currentTimeMillis();
		Remarks r = new Remarks();
		r.setKey(remark.getKey());
		r.setRemark(remark.getRemark());
		r.setRid(remark.getRid());
		r.setUid(remark.getUid());
		r.setTime(remark.getTime());
		r.setType(remark.getType());
		try {
			BaseApplication.getUserDaoSession().getRemarksDao().insert(r);
		} catch (Exception e) {
		}
		LogUtil2.logError("RemarksHandler", "addRemark() cost time "+(System.currentTimeMillis() - t));
	}

	/** 增加备注列表 **/
	public static void addRemarkList2(List<Remark> list) {
		long t = System.currentTimeMillis();
		// A null or empty list returns before the clear, so existing remarks are kept in that
		// case.
		if (list == null || list.size() <= 0) {
			return;
		}
		try {
			// Every stored remark is deleted, for all rids and types, before the new list is
			// inserted; if the insert then throws, the exception is swallowed and the table is
			// left empty.
			clearRemarks2();
			List<Remarks> remarkList = new ArrayList<Remarks>();
			for (Remark r : list) {
				Remarks x = new Remarks();
				x.setKey(r.getKey());
				x.setRemark(r.getRemark());
				x.setRid(r.getRid());
				x.setUid(r.getUid());
				x.setTime(r.getTime());
				x.setType(r.getType());
				remarkList.add(x);
			}
			if (remarkList.size() > 0) {
				BaseApplication.getUserDaoSession().getRemarksDao().insertInTx(remarkList);
			}
		} catch (Exception e) {
		}
		LogUtil2.logError("RemarksHandler", "addRemarkList() cost time "+(System.currentTimeMillis() - t));
	}

		/** 更新或增加备注 **/
	public static void addOrUpdateRemark2(Remark remark) {
		long t = System.currentTimeMillis();
		// Unlike the other methods this one has no try/catch, so query and update failures reach
		// the caller; only the insert path through addRemark2 swallows them.
		Remarks r = BaseApplication.getUserDaoSession().getRemarksDao().queryBuilder()
				.where(RemarksDao.Properties.Type.eq(remark.getType()),
						RemarksDao.Properties.Key.eq((Object) remark.getKey()),
						RemarksDao.Properties.Rid.eq(remark.getRid()))
				.limit(1)
				.unique();
		if (r != null) {
			// Only the remark text is replaced; the stored uid and time keep their earlier values.
			r.setRemark(remark.getRemark());
			// 更新
			BaseApplication.getUserDaoSession().getRemarksDao().update(r);
		} else {
			addRemark2(remark);
		}
		LogUtil2.logError("RemarksHandler", "addOrUpdateRemark() cost time "+(System.currentTimeMillis() - t));
	}




}
