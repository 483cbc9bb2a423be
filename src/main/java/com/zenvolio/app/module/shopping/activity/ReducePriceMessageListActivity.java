/*
 * Extends ShoppingMessageActivity for price-reduction messages, supplying the code 40013 and the
 * title, and turns a tapped message into navigation to goods detail or the cart.
 */
package com.zenvolio.app.module.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.core.database.bean.BusinessMessage;

public class ReducePriceMessageListActivity extends ShoppingMessageActivity implements AdapterView.OnItemClickListener {

    @Override
    public int getMessageSyscode() {
        return 40013;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("降价信息");
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 opens the goods detail for the message id, type 2 opens the cart, and any other
        // type does nothing. Any exception, such as a row that is not a BusinessMessage, is
        // swallowed, so a bad row does nothing either.
        super.onItemClick(parent, view, position, id);
        try {
            BusinessMessage message = (BusinessMessage) parent.getAdapter().getItem(position);
            if (message != null) {
                if (message.getType() == 1) {
                    startActivity(GoodsDetailActivity.createIntent(this, message.getId()));
                } else if (message.getType() == 2) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                }
            }
        } catch (Exception e) {

        }
    }
}
