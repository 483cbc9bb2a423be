/*
 * Shows the user's coupons in three swipeable tabs, each backed by a CouponListFragment created
 * with the same role and interest ids and a list type of 1, 2 or 3. onCreate uses one interest
 * flag to choose whether the title-bar right button redeems a coupon code or opens a web page. A
 * redemption goes through exchangeCoupon, and on success resetToFirstPage jumps to the first tab
 * and calls onRestoreState(null) on its fragment. The pager adapter writes each fragment it
 * actually attaches back into the shared fragments list, so resetToFirstPage reaches the fragment
 * the pager really shows.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.fragment.CouponListFragment;
import com.zenvolio.app.network.restful.api.request.business.CouponCheckParam;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CouponsListActivity extends TitleBarActivity{

    private ViewPager viewPager;

    /**
     * True when the flag check in onCreate passes; it sets both the right-button label and what
     * onRightIconClick does.
     */
    private boolean isExchangeEnabled;

    /**
     * Index order matches tabTitleIds and the pager positions; CouponsPagerAdapter.instantiateItem
     * replaces entries with the fragments it attaches.
     */
    private List<CouponListFragment> fragments;

    /**
     * Titles by pager position: fragment types 1, 2 and 3 sit at positions 0, 1 and 2, so this
     * order must follow the fragments list.
     */
    private static final int[] tabTitleIds = {R.string.coupons_un_used, R.string.coupons_overdue, R.string.coupons_used};

    /**
     * Builds the launch intent; the extra keys must match the ones onCreate reads, including the
     * spelling intrest_id.
     */
    public static Intent newIntent(Activity activity, long interestId, long roleId) {
        Intent intent = new Intent(activity, CouponsListActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    /**
     * Sends the entered code with the current interestId while showing progress; resetToFirstPage
     * runs only on a success response, and errors go to MyResponseErrorListener.
     */
    private void exchangeCoupon(String code){
        CouponCheckParam param = new CouponCheckParam();
        param.setIid(interestId);
        param.setCode(code);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<AbstractResponse>(this){
            @Override
            public void onResponse(AbstractResponse response) {
                super.onResponse(response);
                if(response.isSuccess()){
                    resetToFirstPage();
                }
            }
        }, new MyResponseErrorListener(this));

        sendRequestWithProgress(apiRequest, false);
    }

    /**
     * Does nothing before onCreate has set viewPager; after that, fragments holds three entries,
     * so index 0 exists.
     */
    public void resetToFirstPage(){
        if(viewPager!=null){
            viewPager.setCurrentItem(0);
            fragments.get(0).onRestoreState(null);
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();

        // Exchange mode asks for a code in a dialog; otherwise the button opens a fixed web page
        // in H5Activity.
        if(isExchangeEnabled){
            final EditTextDialog dialog = new EditTextDialog(this);
            dialog.setTitle("兑换优惠券");
            dialog.setMaxLength(10);
            dialog.setHint("输入优惠券码");
            // Restricts typed characters to ASCII letters and digits, on top of the 10-character
            // cap set just above.
            dialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ"));
            dialog.setLeftBtn(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setRightBtn(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The length is checked again on confirm; a code longer than 10 characters
                    // only shows a toast and leaves the dialog open.
                    if(dialog.getInputText().length()>10){
                        BarcodeLauncher.showToast(CouponsListActivity.this,"优惠券码过长");
                    }else {
                        dialog.dismiss();
                        exchangeCoupon(dialog.getInputText());
                    }
                }
            });

            dialog.show();
        }else{
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("url", "http://m.shop.example/app/page?pid=coupon");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.my_account_title));
        // At this point interestId resolves to a member, because the local of the same name is
        // declared further down; the result picks the right-button label just below.
        isExchangeEnabled = BarcodeLauncher.checkInterestFlag(AppApplication.getUserRole(interestId).getInterest().getFlag(), 9);

        if(!isExchangeEnabled){
            setRightTextOnly(getString(R.string.shop_rule));
        }else{
            setRightTextOnly(getString(R.string.conversion));
        }

        // Missing extras default to -1 and are passed unchanged to every fragment.
        long roleId = getIntent().getLongExtra("role_id", -1);
        long interestId = getIntent().getLongExtra("intrest_id", -1);

        setContentView(R.layout.activity_joined_activities);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIndicatorColorResource(R.color.blue);
        tabStrip.setTextColor(getResources().getColor(R.color.blue));
        fragments = new ArrayList<>(3);
        fragments.add(CouponListFragment.newInstance(roleId,interestId,1));
        fragments.add(CouponListFragment.newInstance(roleId, interestId,2));
        fragments.add(CouponListFragment.newInstance(roleId, interestId, 3));
        CouponsPagerAdapter adapter = new CouponsPagerAdapter(getSupportFragmentManager(), fragments);
        // Keeps all three pages alive, so switching tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Pager adapter over the shared fragments list, which it also updates.
     */
    class CouponsPagerAdapter extends FragmentPagerAdapter {

        private List<CouponListFragment> fragmentList;

        public CouponsPagerAdapter(FragmentManager fm, List<CouponListFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, FragmentPagerAdapter can return a fragment restored
            // by the FragmentManager instead of calling getItem; storing it here keeps fragments
            // pointing at the instance on screen.
            CouponListFragment fragment = (CouponListFragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes tabTitleIds directly, so getCount must not exceed its three
            // entries.
            return getString(tabTitleIds[position]);
        }
    }
}
