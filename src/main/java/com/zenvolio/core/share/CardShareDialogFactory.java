/*
 * Creates the share dialog, using the subclass registered through setShareDialogClass when one is
 * set and the base CardShareDialog otherwise.
 */
package com.zenvolio.core.share;

public class CardShareDialogFactory {

    private static Class<? extends CardShareDialog> shareDialogClass;

    public static CardShareDialog create() {
        if (shareDialogClass == null) {
            return new CardShareDialog();
        } else {
            try {
                // Needs an accessible no-argument constructor; if reflection fails, the error is
                // logged and the base class is returned.
                return shareDialogClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return new CardShareDialog();
        }
    }

    public static void setShareDialogClass(Class<? extends CardShareDialog> shareDialogClass) {
        CardShareDialogFactory.shareDialogClass = shareDialogClass;
    }
}
