/*
 * Shows one bnb's details by hosting a BnbDetailFragment built from the launching intent's "id"
 * extra, and shares those details as a card from the title bar's right icon. onCreate sets the
 * layout, then the share icon, then adds the fragment. onRightIconClick reads the bean back from
 * that fragment. While the fragment holds no bean, the share click does nothing beyond the
 * superclass handler.
 */
package com.zenvolio.app.module.base.bnb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app.module.base.bnb.detail.BnbDetailFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.share.CardShareDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BNBDetailActivity extends TitleBarActivity {

    private BnbDetailFragment detailFragment;

    private void addDetailFragment() {
        setTitle2("青禾小筑");
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        detailFragment = new BnbDetailFragment();
        Bundle bundle = new Bundle();
        // A missing "id" extra becomes 0 and is handed to the fragment unchanged.
        bundle.putLong("id", getIntent().getLongExtra("id", 0));
        detailFragment.setArguments(bundle);
        // replace rather than add, so any fragment already in content_fragment is swapped out; the
        // tag "fragment" lets it be found again.
        tx.replace(R.id.content_fragment, detailFragment, "fragment").commit();
    }

    /**
     * Use this to start the screen so the "id" key matches what addDetailFragment reads.
     */
    public static void start(long id, Context context) {
        Intent intent = new Intent(context, BNBDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // detailFragment is set in addDetailFragment during onCreate, so it is present here; only
        // the bean it returns can be null.
        BnbDetailBean detailBean = detailFragment.getBnb();
        if (detailBean != null) {
            CommonCard commonCard = new CommonCard();
            commonCard.setCardType(0);
            commonCard.setCardTitle(detailBean.getName());
            commonCard.setCardDescr(detailBean.getDesc());
            // The first image becomes the card image; an empty string is used when the list is
            // null or empty.
            if (detailBean.getImageList() != null && detailBean.getImageList().size() > 0) {
                commonCard.setCardImage(detailBean.getImageList().get(0));
            }else{
                commonCard.setCardImage("");
            }
            // The click payload nests the id as a JSON string, e.g. for id 12:
            // {"aid":38,"p":"{\"id\":12}"}.
            JSONObject jo = new JSONObject();
            JSONObject cardClick = new JSONObject();
            try {
                cardClick.put("id", getIntent().getLongExtra("id", 0));
                jo.put("aid", 38);
                jo.put("p", cardClick.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCard.setCardClick(jo.toString());
            CardShareDialogFactory.create().show(this, commonCard, false);
        }
    }

    @Override
    public void onLeftBackClick() {
        super.onLeftBackClick();
    }

    @Override
    public void onTopViewClick() {
        super.onTopViewClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addDetailFragment so the content_fragment container exists when
        // the fragment is added.
        setContentView(R.layout.activity_bnb_detail);
        setRightIconResource(R.drawable.ic_information_share);
        // Called last so the layout and the share icon are in place before the fragment is added.
        addDetailFragment();
    }
}
