/*
 * Holds at most one pending (type, value) entry in a lazily created singleton, and offers a check
 * that reinitializes the application when the current user id is 1. setSlot replaces the entry,
 * and consumeSlot hands it to a callback once, then clears it.
 */
package com.zenvolio.core.util;

import android.content.Context;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.BaseActivity2;

public class PendingStore {

    /**
     * context must be a BaseActivity2, since it is cast to reach the application. Returns true
     * after initContext(context, true), otherwise false; canProceed and checkLogin return the same
     * result.
     */
    public static boolean restartApp(Context context) {
        if (isDefaultUser()) {
            BaseApplication application = (BaseApplication) ((BaseActivity2) context).getApplication();
            application.initContext(context, true);
            return true;
        }

        return false;
    }

    public static boolean canProceed(Context context) {
        return restartApp(context);
    }

    public static boolean checkLogin(Context context) {
        return restartApp(context);
    }

    private static PendingStore instance;

    public static PendingStore getInstance() {
        if (instance == null) {
            instance = new PendingStore();
        }

        return instance;
    }

    public static boolean isDefaultUser() {
        return BaseApplication.getUserId() == 1;
    }

    /**
     * Type 0 with a null value is the empty state, and consumeSlot treats any type of 0 or less as
     * nothing pending.
     */
    public class Slot {
        private int type;
        private Object value;

        public int getType() {
            return type;
        }

        public void set(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        public void clear() {
            this.type = 0;
            this.value = null;
        }

    }

    public interface SlotCallback {
        void accept(Slot slot);
    }

    private Slot slot = new Slot();

    private PendingStore() {

    }

    public void clearSlot() {
        if (slot != null) {
            slot.clear();
        }
    }

    /**
     * A null value is ignored and leaves any existing entry in place.
     */
    public void setSlot(int type, Object value) {
        if (value == null) {
            return;
        }

        clearSlot();
        if (slot != null) {
            slot.set(type, value);
        }
    }

    /**
     * Clears the slot after the callback, even when callback is null, so an entry is delivered at
     * most once.
     */
    public void consumeSlot(SlotCallback callback) {
        if (slot == null || slot.getType() <= 0) return;

        if (callback != null) {
            callback.accept(slot);
        }

        slot.clear();
    }

}
