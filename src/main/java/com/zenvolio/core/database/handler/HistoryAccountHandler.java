package com.zenvolio.core.database.handler;

import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.database.bean.HistoryAccount;
import com.zenvolio.core.database.dao.HistoryAccountDao;

import java.util.List;

/**
 * Uses the global DAO session, not the user session that the other handlers use.
 */
public class HistoryAccountHandler {

    public static List<HistoryAccount> getHistoryAccounts(String ip) {
        // Null when the read throws.
        List<HistoryAccount> historyAccounts = null;
        try {
            historyAccounts = BaseApplication.getGlobalDaoSession().getHistoryAccountDao().g()
                    .b(HistoryAccountDao.Properties.UserId).d();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyAccounts;
    }

    public static void saveHistoryAccount(String ip, long userId, String userImg, String account) {
        HistoryAccount historyAccount = new HistoryAccount(ip, userId, userImg, account);
        try {
            BaseApplication.getGlobalDaoSession().getHistoryAccountDao().d(historyAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty ip does nothing. When several rows match, only the first one returned gets
     * the new image.
     */
    public static void updateUserImg(String ip, String userImg) {
        if (!TextUtils.isEmpty(ip)) {
            try {
                List<HistoryAccount> historyAccounts = BaseApplication.getGlobalDaoSession()
                        .getHistoryAccountDao().g().a(HistoryAccountDao.Properties.Ip.a(ip))
                        .d();
                if (historyAccounts != null && historyAccounts.size() > 0) {
                    HistoryAccount historyAccount = historyAccounts.get(0);
                    historyAccount.setUserImg(userImg);
                    BaseApplication.getGlobalDaoSession().getHistoryAccountDao().g(historyAccount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
