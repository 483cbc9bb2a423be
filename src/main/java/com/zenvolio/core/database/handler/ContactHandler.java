/*
 * Caches the contact list of each own role in the per-user greenDAO session. It also tells
 * registered listeners when a single contact is saved, deleted or updated. One shared, lazily
 * created instance holds the listener list. Single-contact writes call notifyContactChanged
 * synchronously on the caller's thread after the database call; the bulk save and deleteAll notify
 * no one. Rows are keyed by own role id plus contact id.
 */
package com.zenvolio.core.database.handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.dao.ContactDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人操作接口类
 */
public class ContactHandler {
    /**
     * Created on the first getInstance call. That method is synchronized, so concurrent first
     * calls all get the same object.
     */
    private static ContactHandler instance = null;

    public static synchronized ContactHandler getInstance() {
        if (instance == null) {
            instance = new ContactHandler();
        }
        return instance;
    }

    /**
     * Stays null until the first addListener; notifyContactChanged and removeListener both allow
     * for that.
     */
    private ArrayList<ContactListener> listeners;

    private ContactHandler() {
    }

    /**
     * A listener already in the list is not added again, so it receives each event once.
     */
    public void addListener(ContactListener contactListener) {
        if(listeners == null) {
            listeners = new ArrayList<ContactListener>();
        }
        if (!listeners.contains(contactListener)) {
            listeners.add(contactListener);
        }
    }

    public void removeListener(ContactListener contactListener) {
        if(listeners != null && listeners.contains(contactListener)) {
            listeners.remove(contactListener);
        }
    }

    /**
     * Listeners are called one after another in the order they were added.
     */
    public void notifyContactChanged(int type, Contact contact) {
        if (listeners != null) {
            for (ContactListener contactListener : listeners) {
                contactListener.onContactChanged(type, contact);
            }
        }
    }

    /**
     * Only fills an empty cache: if the role already has any contact stored, the whole list is
     * ignored rather than merged. For example, with 0 rows stored a list of 30 is inserted in one
     * transaction; with 1 row stored, none of the 30 are.
     */
    public void saveContactList(List<Contact> list, long roleId) {
        try {
            long startTime = System.currentTimeMillis();
            long contactCount = BaseApplication.getUserDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.MyRoleId.eq(roleId)).count();
            if (0 == contactCount) {
                BaseApplication.getUserDaoSession().getContactDao().insertInTx(list);
                LogUtil2.logError("ContactHandler", "saveContactList() cost time " + (System.currentTimeMillis() - startTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert-if-absent by own role id and contact id. Listeners receive ACTION_SAVE only when a
     * row was actually inserted.
     */
    public void saveContact(Contact mContact) {
        try {
            long startTime = System.currentTimeMillis();
            Contact contact = BaseApplication.getUserDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.MyRoleId.eq(mContact.getMyRoleId()), ContactDao.Properties.Id.eq(mContact.getId())).limit(1).unique();
            if(null == contact){
                BaseApplication.getUserDaoSession().getContactDao().insert(mContact);
                notifyContactChanged(ContactListener.ACTION_SAVE, mContact);
            }
            LogUtil2.logError("ContactHandler", "saveContact() cost time " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners receive ACTION_DELETE once the delete statement has run, whether or not a row
     * matched; an exception skips the notice.
     */
    public void deleteContact(Contact contact) {
        try {
            long startTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.MyRoleId.eq(contact.getMyRoleId()), ContactDao.Properties.Id.eq(contact.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            notifyContactChanged(ContactListener.ACTION_DELETE, contact);
            LogUtil2.logError("ContactHandler", "deleteContact() cost time " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll(long roleId) {
        try {
            long startTime = System.currentTimeMillis();
            BaseApplication.getUserDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.MyRoleId.eq(roleId)).buildDelete().executeDeleteWithoutDetachingEntities();
            LogUtil2.logError("ContactHandler", "deleteAll() cost time " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only sex, level, nickname, image path and title. Listeners receive newContact, not
     * the stored row, and hear nothing when no row matched.
     */
    public void updateContactInfos(Contact newContact, long roleId) {
        try {
            long startTime = System.currentTimeMillis();
            Contact oldContact = BaseApplication.getUserDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.Id.eq(newContact.getId()), ContactDao.Properties.MyRoleId.eq(roleId)).limit(1).unique();
            if(oldContact != null) {
                oldContact.setSex(newContact.getSex());
                oldContact.setLevel(newContact.getLevel());
                oldContact.setNickename(newContact.getNickename());
                oldContact.setImgPath(newContact.getImgPath());
                oldContact.setTitle(newContact.getTitle());
                BaseApplication.getUserDaoSession().getContactDao().update(oldContact);
                notifyContactChanged(ContactListener.ACTION_UPDATE, newContact);
            }
            LogUtil2.logError("ContactHandler", "updateContactInfos() cost time "+(System.currentTimeMillis()-startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Contact> getContacts(long roleId) {
        long startTime = System.currentTimeMillis();
        List<Contact> contacts = null;
        try {
            // Clearing the session drops its cached entities, so the query builds objects from the
            // current rows instead of reusing cached ones.
            BaseApplication.getUserDaoSession().clear();
            contacts = BaseApplication.getUserDaoSession().getContactDao().queryBuilder().where(ContactDao.Properties.MyRoleId.eq(roleId)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logError("ContactHandler", "getContacts() cost time "+(System.currentTimeMillis()-startTime));
        return contacts;
    }

    /**
     * Action codes sent as the first onContactChanged argument: 0 for save, 1 for delete, 2 for
     * update.
     */
    public interface  ContactListener {
        public static final int ACTION_SAVE = 0;
        public static final int ACTION_DELETE = 1;
        public static final int ACTION_UPDATE = 2;
        void onContactChanged(int action, Contact contact);
    }

    // Names the chat and shop code call; each delegates to the method that does the job.

    public void saveContact2(Contact contact) {
        saveContact(contact);
    }

    public void saveContactList2(List<Contact> list, long roleId) {
        saveContactList(list, roleId);
    }

    public void deleteAll3(long roleId) {
        deleteAll(roleId);
    }
}
