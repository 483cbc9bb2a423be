/*
 * Hosts a single GoodsListFragment under a fixed title. The fragment is added only on first
 * creation, because after a restore the fragment manager brings the old one back and a second add
 * would stack a duplicate.
 */
package com.zenvolio.app.module.shopping.activity;

import android.os.Bundle;

import com.zenvolio.app.module.shopping.fragment.GoodsListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

/**商品列表*/
public class GoodsListActivity extends TitleBarActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		setTitle2("商品列表");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content,new GoodsListFragment()).commit();
		}
	}
}
