/*
 * Shows the trade notices of one role and opens the matching order's detail when one is tapped.
 * The list, the adapter and interestId come from ShoppingMessageActivity. This class adds the
 * syscode, the title and the item click, and wires the click in onCreate after the base has set
 * things up.
 */
package com.zenvolio.app.module.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.core.database.bean.BusinessMessage;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

/**
 * Trade (order) message list. A message's id is its order's id; tapping it opens that order.
 */
public class OrderBusinessMessageListActivity extends ShoppingMessageActivity implements AdapterView.OnItemClickListener {

    @Override
    public int getMessageSyscode() {
        // This must equal the syscode that BusinessNoticeHandler saves with each trade notice.
        return 40011;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("交易消息");
        // This is set after super.onCreate, so listView already exists. The base handler still
        // runs through super.onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The message's own id is passed on as the order id. The role found from interestId
        // supplies the interest and role ids.
        BusinessMessage message = (BusinessMessage) parent.getAdapter().getItem(position);
        if (message != null) {
            UserRole role = AppApplication.getUserRole(interestId);
            startActivity(OrderDetailActivity.newIntent(this, role.getInterestId(), role.getId(), message.getId()));
        }
    }
}
