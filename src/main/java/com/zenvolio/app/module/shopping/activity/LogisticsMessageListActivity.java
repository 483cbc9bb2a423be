/*
 * Lists shopping messages for the code given by getMessageSyscode and, when one is tapped, opens
 * the logistics screen with that message's transport number, company and extra data. The title and
 * click listener are set after the base onCreate, which must already have created listView.
 */
package com.zenvolio.app.module.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.bean.BusinessMessage;

public class LogisticsMessageListActivity extends ShoppingMessageActivity implements AdapterView.OnItemClickListener {

    @Override
    public int getMessageSyscode() {
        return 40010;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.logistics_info_title));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The base click handling runs before the logistics screen opens.
      super.onItemClick(parent,view,position,id);
        try {
            BusinessMessage businessMessage = (BusinessMessage) parent.getAdapter().getItem(position);
            if (businessMessage != null) {
                // interestId comes from the base class and is mapped to the role's interest id.
                // Any exception is swallowed, so the tap then just does nothing.
                Intent intent = ShoppingLogisticsActivity.newIntent(this,
                        AppApplication.getUserRole(interestId).getInterestId(),businessMessage.getTransportNumber(),
                        businessMessage.getTransportCompany(),
                        businessMessage.getExtra());
                startActivity(intent);
            }
        } catch (Exception ex) { }
    }
}
