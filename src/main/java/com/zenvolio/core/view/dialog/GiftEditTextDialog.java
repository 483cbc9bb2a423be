/*
 * A dialog with a number field and submit and cancel buttons; submit runs whatever listener the
 * caller sets, which calls checkIsOk. checkIsOk parses the number, rejects anything below 1 with a
 * toast, then builds an exchange request for the current user's role in the current interest, with
 * an encoded secret plus channel, sender, receiver and count, and queues it through
 * RequestManager. The dialog closes only when the response reports success.
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.ScreenUtils;

/**
 * Gift of lotus flowers to the chat partner (a role id). The confirm button's listener is set by
 * the caller, which calls checkIsOk() to check the number and send the gift.
 */
public class GiftEditTextDialog extends AlertDialog {

    private final Context mContext;
    /**
     * The receiving role id, sent as toRid.
     */
    private final long contactId;
    private EditText numEdit;
    /**
     * Stored so onCreate can attach it when the listener is set before the dialog is created.
     */
    private View.OnClickListener onConfirmClickListener;

    public GiftEditTextDialog(Context context, long contactId) {
        super(context);
        this.mContext = context;
        this.contactId = contactId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_gift_edit_text);
        // Without clearing this flag the AlertDialog window would not bring up the soft keyboard
        // for the number field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 80% of the screen width; the height follows the content.
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
        numEdit = (EditText) findViewById(ResourceIds.Id.etGiftNum);
        // Null until setOnConfirmClickListener is called, in which case the button gets no
        // listener here.
        findViewById(ResourceIds.Id.tvGiftSubmit).setOnClickListener(onConfirmClickListener);
        findViewById(ResourceIds.Id.tvGiftCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call after show(), when the button exists.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
        // When the button already exists it gets the listener at once; otherwise onCreate applies
        // the stored one.
        View submit = findViewById(ResourceIds.Id.tvGiftSubmit);
        if (submit != null) {
            submit.setOnClickListener(listener);
        }
    }

    /**
     * Sends the entered number of flowers to the partner when it is at least 1; the dialog closes
     * once the server accepts.
     */
    public void checkIsOk() {
        String text = numEdit.getText().toString().trim();
        int coinNum;
        try {
            // Empty text counts as 0; so does anything Integer.parseInt rejects, such as "abc" or
            // "99999999999", which is too large for an int.
            coinNum = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            coinNum = 0;
        }
        if (coinNum < 1) {
            CommonUtils.showToast(mContext, "赠送莲花不可小于1朵");
            return;
        }
        // The sender is the role the current user holds in the current interest.
        UserRole role = BaseApplication.getCurrentUserRole(BaseApplication.getCurrentInterestId());
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.EX_CHANGE_URL);
        param.setResponseClazz(ApiResponse.class);
        try {
            // The plain text is the user id, role id, current time in milliseconds and count
            // joined by commas, e.g. "u,r,t,5" for five flowers.
            param.putParam("secret", GoodsIdCodec.encrypt(role.getUid() + "," + role.getId() + ","
                    + System.currentTimeMillis() + "," + coinNum, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tags the gift as coming from a chat.
        param.putParam("channel", "chat");
        param.putParam("fromRid", role.getId());
        param.putParam("toRid", contactId);
        param.putParam("coinNum", coinNum);
        RequestManager.add(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(mContext) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // On a failure reply the dialog stays open with the entered number, so the user
                // can try again.
                if (response.isSuccess()) {
                    CommonUtils.showToast(mContext, "赠送成功");
                    dismiss();
                } else {
                    CommonUtils.showToast(mContext, "赠送失败");
                }
            }
        }, new MyResponseErrorListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the base handling runs; the dialog stays open.
                super.onErrorResponse(error);
            }
        }), mContext, role.getId());
    }
}
