/*
 * Routes cards and operate actions to one handler type chosen at runtime: setHandlerClass stores
 * the class, and each dispatch call creates a fresh instance through reflection and delegates to
 * it. When the handler returns false, the user is told to update the app. The two dispatch
 * overloads only forward to dispatchCard and dispatchAction.
 */
package com.zenvolio.core.action;

import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.util.CommonUtils;

public class ActionDispatcher {

    /**
     * Shared by every dispatch call, so setHandlerClass must run first, and the class needs an
     * accessible no-argument constructor for newInstance to succeed.
     */
    private static Class<? extends ActionHandler> handlerClass;

    public static void dispatchCard(BaseActivity2 activity, CommonCard card) {
        try {
            ActionHandler handler = handlerClass.newInstance();
            if(!handler.handleCard(activity, card)) {
                CommonUtils.showMessage(activity, "当前版本过低，请更新到最新版本");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void dispatchAction(BaseActivity2 activity, OperateAction action) {
        // A null action or an action id of 0 is dropped silently, with no handler created and no
        // message shown.
        if(action == null || action.getAid() == 0) {
            return;
        }
        try {
            ActionHandler handler = handlerClass.newInstance();
            if(!handler.handleAction(activity, action)) {
                CommonUtils.showMessage(activity, "当前版本过低，请更新到最新版本");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void dispatch(BaseActivity2 activity, CommonCard card) {
        dispatchCard(activity, card);
    }

    public static void dispatch(BaseActivity2 activity, OperateAction action) {
        dispatchAction(activity, action);
    }

    public static void setHandlerClass(Class<? extends ActionHandler> handlerClass) {
        ActionDispatcher.handlerClass = handlerClass;
    }
}
