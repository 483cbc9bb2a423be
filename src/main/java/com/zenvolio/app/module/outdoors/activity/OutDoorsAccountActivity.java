/*
 * Shows the account screen, with a title bar reading 账户 and an AccountFragment in its container.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.os.Bundle;

import com.zenvolio.app.module.outdoors.fragment.AccountFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class OutDoorsAccountActivity extends TitleBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outdoors_account);
		setTitle2("账户");
		
		// Adds the fragment only on first creation. After recreation the fragment manager restores
		// it, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			AccountFragment fragment = new AccountFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
		
	}

}
