/*
 * Hosts a PackageDetailFragment for one package, passing the launching intent's "bnb_package_id"
 * and "extra_time" extras through as fragment arguments. The title bar and click overrides only
 * delegate to the superclass.
 */
package com.zenvolio.app.module.base.bnb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenvolio.app.module.outdoors.fragment.PackageDetailFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class BnbPackageDetailActivity extends TitleBarActivity {

    private PackageDetailFragment detailFragment;

    private void addDetailFragment() {
        setTitle2("配套详情");
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        detailFragment = new PackageDetailFragment();
        Bundle bundle = new Bundle();
		// Missing extras become 0 and are passed on unchanged.
		bundle.putLong("bnb_package_id", getIntent().getLongExtra("bnb_package_id", 0));
		bundle.putLong("extra_time",getIntent().getLongExtra("extra_time",0));
        detailFragment.setArguments(bundle);
        // replace swaps out any fragment already in content_fragment; the tag is "fragment".
        tx.replace(R.id.content_fragment, detailFragment, "fragment").commit();
    }

    /**
     * These extra keys must match the ones read in addDetailFragment.
     */
    public static void start(Context context, long bnb_package_id, long extra_time) {
        Intent intent = new Intent(context, BnbPackageDetailActivity.class);
        intent.putExtra("bnb_package_id", bnb_package_id);
        intent.putExtra("extra_time", extra_time);
        context.startActivity(intent);
    }

    /**
     * This override and the two below add nothing, so the behavior is TitleBarActivity's.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
    }

    @Override
    public void onLeftBackClick() {
        super.onLeftBackClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addDetailFragment so the content_fragment container exists; this
        // reuses the detail screen's layout.
        setContentView(R.layout.activity_bnb_detail);
        addDetailFragment();
    }
}
