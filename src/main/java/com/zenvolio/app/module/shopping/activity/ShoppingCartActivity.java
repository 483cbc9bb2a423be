/*
 * Hosts a ShoppingCartFragment under the cart title and sends the title bar's right-icon tap to
 * its edit-mode toggle.
 */
package com.zenvolio.app.module.shopping.activity;

import android.os.Bundle;

import com.zenvolio.app.module.shopping.fragment.ShoppingCartFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class ShoppingCartActivity extends TitleBarActivity {
    private ShoppingCartFragment cartFragment;

    @Override
    public void onRightIconClick() {
        cartFragment.toggleEditMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        setTitle2(getString(R.string.shopping_cart));
        // Looked up rather than created, so the fragment must come from the layout;
        // onRightIconClick needs it to be non-null.
        cartFragment = (ShoppingCartFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
