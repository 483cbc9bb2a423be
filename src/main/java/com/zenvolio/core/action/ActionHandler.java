/*
 * Contract for acting on a card or an operate action; returning false makes ActionDispatcher show
 * the update prompt.
 */
package com.zenvolio.core.action;

import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateAction;

public interface ActionHandler {

    boolean handleCard(BaseActivity2 activity, CommonCard card);

    boolean handleAction(BaseActivity2 activity, OperateAction action);
}
