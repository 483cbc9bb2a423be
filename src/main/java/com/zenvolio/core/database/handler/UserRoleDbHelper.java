/*
 * Stores the user's roles as JSON: one LocalUserRole row per UserRole, found by its role id, plus
 * per-role RoleNewsCount rows. saveUserRoleList2 replaces the whole table by clearing it and then
 * inserting, and getUserRoles decodes every row. updateUserRoleConfig2 merges server
 * InterestConfig data into the stored roles and also hands each merged role to
 * BaseApplication.replaceUserRole. Every method catches and prints its own database errors and
 * logs its elapsed time.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.bean.InterestConfig;
import com.zenvolio.core.database.bean.LocalUserRole;
import com.zenvolio.core.database.bean.RoleNewsCount;
import com.zenvolio.core.database.dao.LocalUserRoleDao;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserRoleDbHelper {
    
	/**
	 * Loads by primary key, which is the role id. The result is null when there is no row or when
	 * the load throws.
	 */
	public static RoleNewsCount getRoleNewsCount(long roleId){
		long startTime = System.currentTimeMillis();
		RoleNewsCount newsCount = null;
		try {
			newsCount = BaseApplication.getUserDaoSession().getRoleNewsCountDao().load(roleId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("AccountHandler", "getNewsCountByRoleId() cost time "+(endTime - startTime));
		return newsCount;
	}
    
	public static void saveRoleNewsCount(RoleNewsCount roleNewsCount){
		long startTime = System.currentTimeMillis();
		try {
			// The sliding-menu broadcast is sent before the row is written, and it is still sent
			// if the write then fails.
			BroadcastSender.sendSlidingMenuUpdate();
			BaseApplication.getUserDaoSession().getRoleNewsCountDao().insertOrReplace(roleNewsCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("AccountHandler", "saveOrUpdateRoleNewsCount() cost time "+(endTime - startTime));
	}
	
	
    /**
     * Replaces the stored JSON of the first row with this role's id. If no row exists,
     * setUserRoleJson throws on null, and the catch swallows it. The role is not inserted, and
     * nothing changes.
     */
    public static void updateUserRole2(UserRole role) {
		try {
			long startTime = System.currentTimeMillis();
			LocalUserRole l = BaseApplication.getUserDaoSession().getLocalUserRoleDao().queryBuilder().where(LocalUserRoleDao.Properties.RoleId.eq(role.getId()))
						.limit(1).unique();
			l.setUserRoleJson(GsonUtil.toJson(role));
			BaseApplication.getUserDaoSession().getLocalUserRoleDao().update(l);
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("AccountHandler", "updateUserRole() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Never returns null. If loading fails or the table is empty, the result is an empty list.
	 */
	public static List<UserRole> getUserRoles(){
		List<LocalUserRole> localUserRoles = getLocalRoleList2();
		List<UserRole> userRoles = new ArrayList<UserRole>();
		if(localUserRoles != null && localUserRoles.size() > 0){
			for(LocalUserRole localUserRole : localUserRoles){
				userRoles.add(GsonUtil.fromJson(localUserRole.getUserRoleJson(), UserRole.class));
			}
		}
		return userRoles;
	}
	
	public static void saveUserRoleList2(List<UserRole> roles) {
		long startTime = System.currentTimeMillis();
		// Clearing runs before, and separately from, the insert transaction. A null or empty list
		// leaves the table empty, and so does a failed insert.
		clearUserRoleList2();
		if(roles != null && roles.size() > 0){
			List<LocalUserRole> localUserRoles = new ArrayList<LocalUserRole>();
			for(UserRole role : roles){
				LocalUserRole localRole = new LocalUserRole();
				localRole.setRoleId(role.getId());
				localRole.setUserRoleJson(GsonUtil.toJson(role));
				localUserRoles.add(localRole);
			}
			try {
				BaseApplication.getUserDaoSession().getLocalUserRoleDao().insertInTx(localUserRoles);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("AccountHandler", "saveUserRoleList() cost time "+(endTime - startTime));
	}

	
	/**
	 * Sets the chat count to 0 on every RoleNewsCount row and writes them in one transaction. The
	 * broadcast is sent first.
	 */
	public static void resetRoleNewsChatMsgCount(){
		long startTime = System.currentTimeMillis();
		try {
			BroadcastSender.sendSlidingMenuUpdate();
			List<RoleNewsCount> roleNewsCounts = BaseApplication.getUserDaoSession().getRoleNewsCountDao().queryBuilder().list();
			for(RoleNewsCount roleNewsCount : roleNewsCounts){
				roleNewsCount.setChatCount(0);
			}
			BaseApplication.getUserDaoSession().getRoleNewsCountDao().updateInTx(roleNewsCounts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("AccountHandler", "setRoleNewsChatMsgCount() cost time "+(endTime - startTime));
	}
	
	
	/**
	 * For each interest id, finds the role through BaseApplication.getRoleIdByInterestId and
	 * merges the config into the role's stored JSON. The config's interest replaces the role's
	 * interest but keeps its current modules. After that, non-empty config modules and product
	 * types override the ones on the role. For example, a config with a new interest and an empty
	 * module list gives the role the new interest with its old modules.
	 */
	public static void updateUserRoleConfig2(Map<Long, InterestConfig> configMap){
		long startTime = System.currentTimeMillis();
		if(configMap != null && configMap.size() > 0){
			try {
				Set<Long> interestIds = configMap.keySet();
				Iterator<Long> iterator = interestIds.iterator();
				List<LocalUserRole> roles = new ArrayList<LocalUserRole>();
				while(iterator.hasNext()){
					long interestId = iterator.next();
					long roleId = BaseApplication.getRoleIdByInterestId(interestId);
					LocalUserRole l = BaseApplication.getUserDaoSession().getLocalUserRoleDao().queryBuilder().where(LocalUserRoleDao.Properties.RoleId.eq(roleId))
							.limit(1).unique();
					// Interest ids that have no stored role row are skipped.
					if(l != null){
						roles.add(l);
						UserRole role = GsonUtil.gson.fromJson(l.getUserRoleJson(), UserRole.class);
						InterestConfig config = configMap.get(interestId);
						if(config.getInterest() != null){
							List<ArticleModule> modules = role.getInterest().getModules();
							config.getInterest().setModules(modules);
							role.setInterest(config.getInterest());
						}
						if(config.getModules() != null && config.getModules().size() > 0){
							role.getInterest().setModules(config.getModules());
						}
						
						if(config.getProductTypes() != null && config.getProductTypes().size() > 0){
							role.getInterest().setProductTypes(config.getProductTypes());
						}
						l.setUserRoleJson(GsonUtil.toJson(role));
						// The in-memory role is replaced before the database write below. If
						// updateInTx fails, memory and database are left different.
						BaseApplication.replaceUserRole(role);
				}
			}
			
			// All merged rows are written in one transaction. Any exception during the loop skips
			// this write entirely, although roles already passed to replaceUserRole stay replaced.
			BaseApplication.getUserDaoSession().getLocalUserRoleDao().updateInTx(roles);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	// This timing runs even when the map is null or empty.
	long endTime = System.currentTimeMillis();
	LogUtil2.logError("AccountHandler", "updateUserRoleConfig() cost time "+(endTime - startTime));
}

	public static	void clearUserRoleList2() {
		try {
			long startTime = System.currentTimeMillis();
			// Removes every role row, for all roles, not just one.
			BaseApplication.getUserDaoSession().getLocalUserRoleDao().deleteAll();
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("AccountHandler", "clearUserRoleList() cost time "+(endTime - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if loadAll throws. getUserRoles checks for that.
	 */
	private static List<LocalUserRole> getLocalRoleList2(){
			List<LocalUserRole> localUserRoles = null;
			long startTime = System.currentTimeMillis();
			try {
				localUserRoles = BaseApplication.getUserDaoSession().getLocalUserRoleDao().loadAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			long endTime = System.currentTimeMillis();
			LogUtil2.logError("AccountHandler", "getLocalRoleList() cost time "+(endTime - startTime));
			return localUserRoles;
	}
	
	/**
	 * Inserts one row without checking for an existing row for the same role. An insert error is
	 * printed and swallowed.
	 */
	public static void saveUserRole2(UserRole role) {
		long startTime = System.currentTimeMillis();
		LocalUserRole localRole = new LocalUserRole();
		localRole.setRoleId(role.getId());
		localRole.setUserRoleJson(GsonUtil.toJson(role));
		try {
			BaseApplication.getUserDaoSession().getLocalUserRoleDao().insert(localRole);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		LogUtil2.logError("AccountHandler", "saveUserRole() cost time "+(endTime - startTime));
	}
}
