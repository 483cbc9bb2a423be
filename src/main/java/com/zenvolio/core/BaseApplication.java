/*
 * Application base class that sets up shared services at start-up and keeps the logged-in session
 * as static state. That state covers the context, user id, access token, role list, current
 * interest, avatars and two greenDAO databases. Most values are cached in memory and reloaded
 * lazily when unset: the token and user id from PrefsUtil, the roles from UserRoleDbHelper.
 * Setters write through to preferences or the database. Role lookups go through getUserRoles,
 * which keeps the current interest's role at index 0, while getCurrentUserRole reads the unsorted
 * loader.
 */
package com.zenvolio.core;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.baidu.mapapi.SDKInitializer;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.dao.DaoMaster;
import com.zenvolio.core.database.dao.DaoSession;
import com.zenvolio.core.database.handler.LocalAvatarHandler;
import com.zenvolio.core.database.handler.UserRoleDbHelper;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.theme.ThemeManager;
import com.zenvolio.core.network.restful.api.request.account.Avatar;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.v7lin.android.env.EnvResManager;
import com.v7lin.android.env.SkinChecker;
import com.v7lin.android.env.impl.SharedPrefSetup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {

    static {
        // The adapters keep their own objects in the tags of the views Glide loads into (the chat
        // avatars and images); Glide keeps its request under an id of its own.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);
    }

    public static boolean initialized = false;
    /**
     * getContext returns null until onCreate has assigned this.
     */
    protected static Context appContext;
    /**
     * 0 means not loaded: getUserId then rereads login_userid from preferences, and setAccessToken
     * resets it to 0.
     */
    protected static long userId;
    /**
     * null means not loaded; getAccessToken then rereads login_token.
     */
    private static String accessToken;
    /**
     * Live role list, null until first loaded from UserRoleDbHelper; setAccessToken and
     * setUserRoles(null) drop it so the next read reloads it.
     */
    protected static List<UserRole> userRoles;
    /**
     * 0 means unset; getCurrentInterestId then falls back to the default interest id.
     */
    private static long currentInterestId;
    /**
     * When null or empty, getAvatarByInterestId reloads this from local storage for the current
     * user id.
     */
    private static List<Avatar> avatars;
    private static int interestType;
    /**
     * Per-user database named after the user id; setUserId closes it and drops it together with
     * its session.
     */
    private static DaoMaster userDatabase;
    private static DaoSession userDaoSession;
    /**
     * Shared by all users and never reset in this class.
     */
    private static DaoMaster globalDatabase;
    private static DaoSession globalDaoSession;
    private com.squareup.leakcanary.RefWatcher envSetup;

    public static Context getContext() {
        return appContext;
    }

    public static void setInterestType(int interestType) {
        BaseApplication.interestType = interestType;
    }

    /**
     * Opens the integral top-up screen.
     */
    public abstract void initContext(Context context);

    public abstract void initContext(Context context, boolean debug);

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because RequestManager.init and the static helpers below read appContext.
        appContext = getApplicationContext();
        envSetup = com.squareup.leakcanary.LeakCanary.install(this);
        RequestManager.init(appContext);
        //百度地图
        SDKInitializer.initialize(this);

        // ThemeManager.init runs through an AsyncTask off the main thread, so onCreate returns
        // without waiting for it.
        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                // 初始化主题管理器
                ThemeManager.init();
                return null;
            }
        }, new Object[0]);
    }

    /**
     * Not synchronized, unlike the role setters that call it.
     */
    public static void setCurrentInterestId(long currentInterestId) {
        BaseApplication.currentInterestId = currentInterestId;
        PrefsUtil.putLong("Interest_id", currentInterestId);
    }

    public static synchronized void updateRole(UserRole userRole) {
        replaceUserRole(userRole);
        UserRoleDbHelper.updateUserRole2(userRole);
    }

    /**
     * With a role, this records its interest and id in preferences, then looks the role up by id.
     * A known role is written back only when saveToLocal is true; an unknown role is added and
     * saved whatever saveToLocal says. Example: with roles 1 and 2 loaded, setCurrentRole(role 3,
     * false) still adds role 3 to the list and the database. With null, role id 0 and the default
     * interest id are stored.
     */
    public synchronized static void setCurrentRole(UserRole currentRole, boolean saveToLocal) {
        if (currentRole != null) {
            setCurrentInterestId(currentRole.getInterestId());
            PrefsUtil.putLong("current_role_id", currentRole.getId());
            List<UserRole> userRoles = getUserRoles();
            boolean find = false;
            for (int i = 0; i < userRoles.size(); i++) {
                UserRole userRole = userRoles.get(i);
                if (currentRole.getId() == userRole.getId()) {
                    find = true;
                    break;
                }
            }

            if (find) {
                if (saveToLocal) {
                    updateRole(currentRole);
                }
            } else {
                addUserRole(currentRole);
            }
        } else {
            PrefsUtil.putLong("current_role_id", 0L);
            setCurrentInterestId(CommonUtils.getDefaultInterestId(appContext));
        }
    }

    /**
     * A null token also clears the bound-phone preference. Every call resets userId to 0 and drops
     * the role list, so the next getUserId and getUserRoles reload from preferences and the
     * database.
     */
    public static synchronized void setAccessToken(String token) {
        LogUtil2.logInfo("BaseApplication", "setAccessToken");
        if (token == null) {
            PrefsUtil.putString("account_bind_phone", null);
        }
        PrefsUtil.putString("login_token", token);
        BaseApplication.accessToken = token;
        userId = 0;
        BaseApplication.userRoles = null;
    }

    /**
     * Points the skin library at skinPath and installs a checker that returns the captured isValid
     * for every query, whatever context and name it gets.
     */
    private static void initSkin(String skinPath, final boolean isValid) {
        SharedPrefSetup esu = SharedPrefSetup.getGlobal();
        esu.setSkinPath(appContext, skinPath);
        EnvResManager.getGlobal().setEnvSetup(esu);
        EnvResManager.getGlobal().setSkinChecker(new SkinChecker() {
            @Override
            public boolean isSkinValid(Context context, String s) {
                return isValid;
            }
        });
    }

    /**
     * Copies userRoleList into the live list rather than adopting it, after sorting the caller's
     * list in place so the current role comes first. null empties the live list and drops it. When
     * the caller passes the live list itself, clear-and-copy is skipped, because clearing would
     * empty the source before addAll. The list, or null, then goes to UserRoleDbHelper.
     */
    public synchronized static void setUserRoles(List<UserRole> userRoleList) {
        userRoles = getUserRoles();
        sortCurrentRoleFirst(userRoleList);
        if (userRoleList == null) {
            userRoles.clear();
            userRoles = null;
        } else if (userRoles != userRoleList) {
            userRoles.clear();
            userRoles.addAll(userRoleList);
        }
        UserRoleDbHelper.saveUserRoleList2(userRoleList);
    }

    /**
     * Disabling passes an empty path and a checker that rejects every skin.
     */
    public static void setSkinEnabled(boolean isTheme) {
        if (isTheme) {
            initSkin(ThemeManager.getSkinPath(), true);
        } else {
            initSkin("", false);
        }
    }

    /**
     * Casts the application context, so the application must be a BaseApplication subclass or this
     * throws ClassCastException.
     */
    public static com.squareup.leakcanary.RefWatcher getEnvSetup(Context context) {
        return ((BaseApplication) context.getApplicationContext()).envSetup;
    }

    /**
     * Returns the first cached avatar with this interest id, or null.
     */
    public synchronized static Avatar getAvatarByInterestId(long interestId) {
        if (avatars == null || avatars.size() == 0) {
            avatars = LocalAvatarHandler.getAvatars2(getUserId());
        }
        if (avatars != null) {
            for (Avatar avatar : avatars) {
                if (avatar.getInterestId() == interestId) {
                    return avatar;
                }
            }
        }
        return null;
    }

    /**
     * Each role's name is the receiver of equals, so every role needs a non-null interest name; a
     * null argument matches nothing.
     */
    public synchronized static UserRole getUserRoleByName(String interestName) {
        userRoles = getUserRoles();
        if (userRoles != null) {
            for (int i = 0; i < userRoles.size(); i++) {
                if (userRoles.get(i).getInterestName().equals(interestName)) {
                    return userRoles.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 返回登录后的access_token，若用户未登录返回null
     */
    public synchronized static String getAccessToken() {
        if (accessToken == null) {
            accessToken = PrefsUtil.getString("login_token", null);
        }
        return accessToken;
    }

    /**
     * Changes only memory and only a list already loaded, keeping the role's position; an id that
     * is absent changes nothing.
     */
    public synchronized static void replaceUserRole(UserRole userRole) {
        if (userRoles != null) {
            for (int i = 0; i < userRoles.size(); i++) {
                if (userRoles.get(i).getId() == userRole.getId()) {
                    userRoles.remove(i);
                    userRoles.add(i, userRole);
                    break;
                }
            }
        }
    }

    /**
     * Makes the role current without writing a known role back. Then isSync stores the whole live
     * list, otherwise the list is only re-sorted in memory. setUserRoles receives the live list
     * itself, so its same-list check stops the list from being cleared.
     */
    public synchronized static void updateUserRole(UserRole userRole, boolean isSync) {
        setCurrentRole(userRole, false);
        if (isSync) {
            setUserRoles(userRoles);
        } else {
            sortCurrentRoleFirst(userRoles);
        }
    }

    /**
     * Appends without checking ids, so a role already in memory appears there twice; each incoming
     * role is also saved on its own.
     */
    public synchronized static void mergeUserRoles(List<UserRole> userRoleList) {
        userRoles = getUserRoles();
        if (userRoles != null && userRoleList != null && userRoles != userRoleList) {
            userRoles.addAll(userRoleList);
        }
        if (userRoleList != null) {
            for (int i = 0; i < userRoleList.size(); i++) {
                UserRoleDbHelper.saveUserRole2(userRoleList.get(i));
            }
        }
    }

    /**
     * Not synchronized; once the default id is cached it stays until setCurrentInterestId changes
     * it.
     */
    public static long getCurrentInterestId() {
        if (currentInterestId == 0) {
            currentInterestId = CommonUtils.getDefaultInterestId(appContext);
        }
        return currentInterestId;
    }

    /**
     * Opens <userId>_finger.db, e.g. 42_finger.db for user 42, using the id at the time of the
     * first call. greenDAO's DevOpenHelper drops and recreates all tables when the schema version
     * changes.
     */
    private static DaoMaster openUserDao(Context context) {
        if (userDatabase == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
                    getUserId() + "_finger.db", null);
            userDatabase = new DaoMaster(helper.getWritableDatabase());
        }
        return userDatabase;
    }

    public synchronized static UserRole getUserRoleById(long roleId) {
        userRoles = getUserRoles();
        if (userRoles != null) {
            for (int i = 0; i < userRoles.size(); i++) {
                if (userRoles.get(i).getId() == roleId) {
                    return userRoles.get(i);
                }
            }
        }
        return null;
    }

    public synchronized static void addUserRole(UserRole userRole) {
        userRoles = getUserRoles();
        if (userRoles != null) {
            userRoles.add(userRole);
        }
        UserRoleDbHelper.saveUserRole2(userRole);
    }

    public synchronized static void setAvatars(List<Avatar> avatars) {
        BaseApplication.avatars = avatars;
        if (avatars != null) {
            LocalAvatarHandler.saveAvatars2(avatars);
        }
    }

    public static int getInterestType() {
        return interestType;
    }

    /**
     * Returns 0 when the user has no role in that interest.
     */
    public synchronized static long getRoleIdByInterestId(long interestId) {
        List<UserRole> userRoleList = getUserRoles();
        if (userRoleList != null) {
            for (int i = 0; i < userRoleList.size(); i++) {
                UserRole userRole = userRoleList.get(i);
                if (interestId == userRole.getInterestId()) {
                    return userRole.getId();
                }
            }
        }
        return 0;
    }

    private static DaoMaster openGlobalDao(Context context) {
        if (globalDatabase == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
                    "global_finger.db", null);
            globalDatabase = new DaoMaster(helper.getWritableDatabase());
        }
        return globalDatabase;
    }

    public static void selectRole(UserRole selectedRole) {
        setCurrentRole(selectedRole, true);
    }

    /**
     * Moves the first role whose interest id matches the current role's to index 0 and keeps the
     * rest in order. Example: [A(5), B(7), C(9)] with current interest 7 becomes [B, A, C].
     * Nothing moves when there is no current role or its getInterest() is null.
     */
    private synchronized static void sortCurrentRoleFirst(List<UserRole> userRoleList) {
        if (userRoleList != null && getCurrentUserRole(getCurrentInterestId()) != null && getCurrentUserRole(getCurrentInterestId()).getInterest() != null) {
            for (int i = 0; i < userRoleList.size(); i++) {
                if (userRoleList.get(i).getInterestId() == getCurrentUserRole(getCurrentInterestId()).getInterestId()) {
                    if (i != 0) {
                        UserRole currentRole = userRoleList.get(i);
                        userRoleList.remove(i);
                        userRoleList.add(0, currentRole);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The session is reused until setUserId clears it.
     */
    public synchronized static DaoSession getUserDaoSession() {
        if (userDaoSession == null) {
            if (userDatabase == null) {
                userDatabase = openUserDao(getContext());
            }
            userDaoSession = userDatabase.newSession();
        }
        return userDaoSession;
    }

    public synchronized static UserRole getUserRoleByInterestId(long interestId) {
        List<UserRole> userRoleList = getUserRoles();
        if (userRoleList != null) {
            for (int i = 0; i < userRoleList.size(); i++) {
                UserRole userRole = userRoleList.get(i);
                if (interestId == userRole.getInterestId()) {
                    return userRole;
                }
            }
        }
        return null;
    }

    public synchronized static DaoSession getGlobalDaoSession() {
        if (globalDaoSession == null) {
            if (globalDatabase == null) {
                globalDatabase = openGlobalDao(getContext());
            }
            globalDaoSession = globalDatabase.newSession();
        }
        return globalDaoSession;
    }

    /**
     * Closing the old database makes the next getUserDaoSession open the file for the new id.
     */
    public static synchronized void setUserId(long id) {
        if (userDatabase != null) {
            userDatabase.getDatabase().close();
        }
        userDatabase = null;
        userDaoSession = null;
        userId = id;
        PrefsUtil.putLong("login_userid", id);
    }

    /**
     * null when no role matches the current interest; otherwise the avatar for that interest,
     * which may itself be null.
     */
    public static Avatar getCurrentAvatar() {
        UserRole currentRole = getCurrentUserRole(getCurrentInterestId());
        if (currentRole == null) {
            return null;
        }
        return getAvatarByInterestId(currentRole.getInterestId());
    }

    /**
     * Reads through loadUserRoles rather than getUserRoles. getUserRoles sorts via
     * sortCurrentRoleFirst, which calls back here, so using it would recurse without end.
     */
    public synchronized static UserRole getCurrentUserRole(long currentInterestId) {
        List<UserRole> userRoleList = loadUserRoles();

        for(int i = 0; i < userRoleList.size(); i++) {
            UserRole userRole = userRoleList.get(i);
            if(currentInterestId == userRole.getInterestId()) {
                return userRole;
            }
        }

        LogUtil2.log("BaseApplication getCurrentUserRole", "currentUserRole is null");
        return null;
    }

    /**
     * Loads from the database once, then re-sorts on every call so the current role comes first;
     * callers get the live list, not a copy.
     */
    public synchronized static List<UserRole> getUserRoles() {
        if (userRoles == null) {
            userRoles = new ArrayList<>();
            userRoles.addAll(UserRoleDbHelper.getUserRoles());
        }
        sortCurrentRoleFirst(userRoles);
        return userRoles;
    }

    /**
     * Returns the boxed id, which is 0 when neither memory nor preferences hold one.
     */
    public synchronized static Long getUserId() {
        if (userId == 0) {
            userId = PrefsUtil.getLong("login_userid", 0L);
        }
        return userId;
    }

    /**
     * Same lazy load as getUserRoles but without sorting.
     */
    private synchronized static List<UserRole> loadUserRoles() {
        if (userRoles == null) {
            userRoles = new ArrayList<>();
            userRoles.addAll(UserRoleDbHelper.getUserRoles());
        }
        return userRoles;
    }

    // Names the callers use for the session calls above; each delegates to the one that does the job.

    public static UserRole getUserRole(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole getCurrentRole(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole getRoleByInterestId(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole findRoleByInterestId(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole getRole(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole getMyUser(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole findRole(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole findJoinedRole(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole findUserRole(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole getJoinedInterest(long interestId) {
        return getCurrentUserRole(interestId);
    }

    public static UserRole getIndexInfo(long interestId) {
        return getCurrentUserRole(interestId);
    }

    /**
     * The role of the current interest; null when no user is logged in.
     */
    public static UserRole getCurrentUser() {
        return getCurrentUserRole(getCurrentInterestId());
    }

    public static List<UserRole> getIndexInfoList() {
        return getUserRoles();
    }

    public static UserRole getRoleById(long roleId) {
        return getUserRoleById(roleId);
    }

    public static UserRole getRoleByInterestName(String interestName) {
        return getUserRoleByName(interestName);
    }

    public static long getRoleId(long interestId) {
        return getRoleIdByInterestId(interestId);
    }

    public static void setToken(String token) {
        setAccessToken(token);
    }

    public static void setLoginToken(String token) {
        setAccessToken(token);
    }

    /**
     * Returns the same token whatever interestId is passed.
     */
    public static String getToken(long interestId) {
        return getAccessToken();
    }

    public static void setUid(long id) {
        setUserId(id);
    }

    public static Long getUid() {
        return getUserId();
    }

    public static Long getCurrentUserId() {
        return getUserId();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getInstance() {
        return getContext();
    }

    public static void setRoles(List<UserRole> userRoleList) {
        setUserRoles(userRoleList);
    }

    public static void setRoleList(List<UserRole> userRoleList) {
        setUserRoles(userRoleList);
    }

    public static void setInterestList(List<UserRole> userRoleList) {
        setUserRoles(userRoleList);
    }

    public static void addRoles(List<UserRole> userRoleList) {
        mergeUserRoles(userRoleList);
    }

    /**
     * Goes through selectRole, so a known role is written back to the database; switchRole lets
     * the caller choose.
     */
    public static void setCurrentRole(UserRole currentRole) {
        selectRole(currentRole);
    }

    public static void setCurrentUserRole(UserRole currentRole) {
        selectRole(currentRole);
    }

    public static void switchRole(UserRole currentRole, boolean saveToLocal) {
        setCurrentRole(currentRole, saveToLocal);
    }

    /**
     * Writes only the preference; the role list and the current interest stay as they are.
     */
    public static void setCurrentRoleId(long roleId) {
        PrefsUtil.putLong("current_role_id", roleId);
    }

    private static String pendingLoginName;

    public static void setPendingLoginName(String loginName) {
        pendingLoginName = loginName;
    }
}
