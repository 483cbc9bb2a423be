/*
 * Loads and inserts phone contacts through the PhoneContactDao of the user DAO session. Each
 * method times its DAO call, prints and swallows any exception, then logs the elapsed milliseconds
 * through LogUtil2.logError, so callers see a failure only as a null list from the loader.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.PhoneContact;

import java.util.List;

public class PhoneContactHandler {
    /** 查询所有电话联系人 **/
    public static List<PhoneContact> getPhoneContactList2() {
        long t = System.currentTimeMillis();
        List<PhoneContact> list = null;
        try {
            // When loadAll throws, the method returns null rather than an empty list.
            list = BaseApplication.getUserDaoSession().getPhoneContactDao().loadAll();
        }catch (Exception e){
            e.printStackTrace();
        }

        LogUtil2.logError("PhoneContactHandler", "getPhoneContactList() cost time "+(System.currentTimeMillis() - t));
        return list;
    }


    /** 增加电话联系人 **/
    public static void savePhoneContact2(PhoneContact phoneContact) {
        long t = System.currentTimeMillis();
        try {
            BaseApplication.getUserDaoSession().getPhoneContactDao().insert(phoneContact);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtil2.logError("PhoneContactHandler", "savePhoneContact() cost time "+(System.currentTimeMillis() - t));
    }

    /** 增加电话联系人列表 **/
    public static void saveAllPhoneContactList2(List<PhoneContact> list) {
        long t = System.currentTimeMillis();
        try {
            // insertInTx writes the whole list inside one greenDAO transaction, so a failure part
            // way through leaves none of the list inserted.
            BaseApplication.getUserDaoSession().getPhoneContactDao().insertInTx(list);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtil2.logError("PhoneContactHandler", "saveAllPhoneContactList() cost time "+(System.currentTimeMillis() - t));
    }

}
