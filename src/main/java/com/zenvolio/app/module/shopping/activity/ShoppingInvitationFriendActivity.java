/*
 * Fetches a shop invitation code from the server, shows it, and lets the user copy it or share it
 * as a card. onCreate reads the role and interest ids from the intent extras written by newIntent,
 * then calls loadInvitationCode. The content area stays hidden until a successful response fills
 * the code view. A long press on the content row offers a copy action, which reads the code back
 * from that view. The apply button shares a card whose click data carries the same two ids.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.business.InvitationCodeGetParam;
import com.zenvolio.app.network.restful.api.request.business.InvitationCodeGetResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.view.dialog.ListDialog;

import org.json.JSONObject;

public class ShoppingInvitationFriendActivity extends TitleBarActivity {

    /**
     * Holds the fetched code. The copy action reads its current text rather than a stored value.
     */
    private TextView invitationCodeView;
    private long shopInterestId;
    private long roleId;
    private String imageUrl;
    private String shopName;

    /**
     * The extra keys, including the spelling intrest_id, must match the keys read in onCreate.
     * Otherwise the ids fall back to -1.
     */
    public static Intent newIntent(Activity activity, long roleId, long iid, String url, String name, String clubDesc) {
        Intent intent = new Intent(activity, ShoppingInvitationFriendActivity.class);
        intent.putExtra("role_id", roleId);
        intent.putExtra("intrest_id", iid);
        intent.putExtra("imageUrl", url);
        intent.putExtra("name", name);
        intent.putExtra("club_desc", clubDesc);
        return intent;
    }

    private void loadInvitationCode() {
        InvitationCodeGetParam param = new InvitationCodeGetParam();
        // Both ids are sent as decimal strings. A missing extra arrives as -1 and is sent as "-1".
        param.setRid(String.valueOf(roleId));
        param.setIid(String.valueOf(shopInterestId));
        sendRequest(new ApiRequest(param, new MyResponseListener<InvitationCodeGetResponse>(this) {
            @Override
            public void onResponse(InvitationCodeGetResponse response) {
                super.onResponse(response);
                // On a failed response nothing changes, so the content stays hidden.
                if (response.isSuccess()) {
                    invitationCodeView.setText(response.getRet());
                    // Reveals the area that onCreate hid, so the user never sees an unfilled code
                    // field.
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_apply:
                // JSONObject.put can throw JSONException. Any exception in building the card is
                // printed, and no share dialog opens.
                try {
                    CommonCard card = new CommonCard();
                    card.setCardTitle("和我一起，轻松赚佣金！");
                    card.setCardType(2001);
                    card.setCardDescr("我在" + getString(R.string.app_name) + "开店啦：" + shopName + " ！有货、有指导、更有佣金+奖金！");
                    JSONObject clickJson = new JSONObject();
                    // The card's click payload is a JSON object with the numeric ids under the
                    // keys rid and iid.
                    clickJson.put("rid", roleId);
                    clickJson.put("iid", shopInterestId);
                    card.setCardImage(imageUrl);
                    card.setCardClick(clickJson.toString());
                    CardShareDialogFactory.create().share(this, card);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.invite_friend));
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_invitation_friend);
        // Hidden until loadInvitationCode gets a successful response.
        findViewById(R.id.content).setVisibility(View.GONE);

        invitationCodeView = (TextView) findViewById(R.id.tv_invitation_code);

        findViewById(R.id.rl_content).setOnLongClickListener(this);
        findViewById(R.id.btn_apply).setOnClickListener(this);

        // The fields must be filled before loadInvitationCode runs, because the request reads
        // them.
        shopInterestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        imageUrl = getIntent().getStringExtra("imageUrl");
        shopName = getIntent().getStringExtra("name");
        loadInvitationCode();
    }

    @Override
    public boolean onLongClick(View v) {
        // Builds a one-item list dialog for copying. Returning true marks the long press as
        // handled.
        final ListDialog dialog = new ListDialog();
        dialog.create(this);
        String text = getString(R.string.copy);
        dialog.addItem(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the code view shows and passes the has_copy string along with
                // it. The dialog is dismissed after copying.
                CommonUtils.copyToClipboard(invitationCodeView.getText().toString(), AppApplication.getInstance().getString(R.string.has_copy));
                dialog.dismiss();
            }
        });
        return true;
    }
}
