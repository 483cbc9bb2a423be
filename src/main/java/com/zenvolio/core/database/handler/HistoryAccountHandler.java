/*
 * Keeps previously used accounts in the global DAO session, so the list is shared across users
 * rather than kept per user. saveHistoryAccount writes rows, getHistoryAccounts reads them back,
 * and updateUserImg changes the avatar of an existing row. Exceptions are printed and swallowed.
 */
package com.zenvolio.core.database.handler;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HistoryAccount;
import com.zenvolio.core.database.dao.HistoryAccountDao;

import java.util.List;

public class HistoryAccountHandler {

    public static List<HistoryAccount> getHistoryAccounts(String ip) {
        List<HistoryAccount> historyAccounts = null;
        try {
            // Returns every row ordered by the UserId column, highest first; null only if the
            // query throws.
            historyAccounts = BaseApplication.getGlobalDaoSession().getHistoryAccountDao().queryBuilder()
                    .orderDesc(HistoryAccountDao.Properties.UserId).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyAccounts;
    }

    /**
     * Callers pass (login name, login time, password, avatar). The login name is the row key that
     * updateUserImg matches and the phone the login screen prefills; the password is not stored.
     */
    public static void saveHistoryAccount(String ip, long userId, String password, String userImg) {
        // A repeat save for the same key overwrites the old row rather than adding a second one.
        HistoryAccount historyAccount = new HistoryAccount(ip, userId, userImg, ip);
        try {
            BaseApplication.getGlobalDaoSession().getHistoryAccountDao().insertOrReplace(historyAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateUserImg(String ip, String userImg) {
        // A null or empty ip does nothing. The LIKE gets no wildcards added, so it matches the
        // whole value, case-insensitively for ASCII letters in SQLite, and a % or _ inside ip acts
        // as a wildcard. Only the first returned row is updated.
        if (!TextUtils.isEmpty(ip)) {
            try {
                List<HistoryAccount> historyAccounts = BaseApplication.getGlobalDaoSession()
                        .getHistoryAccountDao().queryBuilder().where(HistoryAccountDao.Properties.Ip.like(ip))
                        .list();
                if (historyAccounts != null && historyAccounts.size() > 0) {
                    HistoryAccount historyAccount = historyAccounts.get(0);
                    historyAccount.setUserImg(userImg);
                    BaseApplication.getGlobalDaoSession().getHistoryAccountDao().update(historyAccount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
