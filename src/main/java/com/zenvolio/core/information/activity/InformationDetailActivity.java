/*
 * Shows one news item in a bridged WebView and lets the user comment on it from a native input bar
 * with an emoji panel. onCreate loads the page and registers the bridge handlers. The page must
 * send its info through getH5Info before sharing, collecting or attaching a title to a comment can
 * do anything, because createInfoCard returns null until then. A comment goes to the server
 * through submitComment and, on success, is echoed into the page through sendH5Comment. onClick
 * and onTouch keep the emoji panel, its toggle icon and the soft keyboard in step.
 */
package com.zenvolio.core.information.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.information.bean.Information;
import com.zenvolio.core.jsbridge.BridgeCallback;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddResponse;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.share.CardShareDialog;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.emojilibrary.data.Emojicon;
import com.zenvolio.emojilibrary.fragment.EmojiconGridFragment;
import com.zenvolio.emojilibrary.fragment.EmojiconsFragment;

import org.json.JSONObject;

public class InformationDetailActivity extends TitleBarActivity implements View.OnTouchListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Read from the "information_id" intent extra, which InformationListFragment fills with the
     * tapped item's news id. It goes into the page URL, the collect card and the comment key
     * point.
     */
    private String informationId;

    private View emotionContainer;
    private EditText commentEdit;
    private ImageView emotionButton;

    private MyBridgeWebView webView;

    /**
     * Null until the page sends its info through getH5Info; each later call replaces it.
     */
    private Information information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);

        setTitle2("资讯详情");
        informationId = getIntent().getStringExtra("information_id");
        // The id and the app name are URL-encoded so characters such as & or spaces cannot break
        // the query string; the interest id resource is inserted without encoding.
        String url = "http://m.newsportal.example/app/page?pid=news&aid=" + CommonUtils.encodeUrl(informationId) + "&cid=" + BaseApplication.getContext().getString(R.string.company_interest_id) + "&cname=" +
                CommonUtils.encodeUrl(BaseApplication.getContext().getString(R.string.app_name)) + "&ver=4";
        setRightIconResource(R.drawable.ic_information_share);
        // Fills the R.id.emojicons container with the emoji grid, passing false for the
        // system-default flag, before that container view is looked up below.
        this.showEmojiconFragment(false);
        emotionContainer = findViewById(R.id.emojicons);
        emotionButton = (ImageView) findViewById(R.id.ivEmotion);
        emotionButton.setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.etComment);
        // Touches on the input and on the page both go to onTouch, which tells them apart by view
        // id.
        commentEdit.setOnTouchListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);

        webView = (MyBridgeWebView) findViewById(R.id.webView);
        webView.loadUrl(url);
        webView.setOnTouchListener(this);
        // The bridge handlers are registered in the same onCreate call that issued loadUrl.
        registerHandlers();
    }

    private void registerHandlers() {
        webView.addPreviewImagesHandler(this);
        registerInfoHandler();
        registerCollectHandler();
        registerCancelCollectHandler();
    }

    /**
     * Sends the comment, the current time in milliseconds and the current role's nickname, avatar
     * path and id to the page's h5Comment handler, so the page can show the new comment. If the
     * role lookup or a put throws, the exception is swallowed and the fields put before it are
     * still sent. No response callback is passed.
     */
    private void sendH5Comment(String commentContent) {
        JSONObject jsonObject = new JSONObject();
        try {
            UserRole role = BaseApplication.getCurrentUserRole(interestId);
            jsonObject.put("comment", commentContent);
            jsonObject.put("ctime", System.currentTimeMillis());
            jsonObject.put("nickName", role.getNickname());
            jsonObject.put("imgPath", role.getImgPath());
            jsonObject.put("roleId", role.getId());
        } catch (Exception e) {

        }
        webView.callHandler("h5Comment", jsonObject.toString(), null);
    }

    private void showEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
    }

    // Builds the share/collect card for the loaded page, or null before the page info arrived
    private CommonCard createInfoCard() {
        CommonCard cardInfo = null;
        if (information != null) {
            cardInfo = new CommonCard();
            // Card type 0; title, description and image come straight from the page info.
            cardInfo.setCardType(0);
            cardInfo.setCardTitle(information.getTitle());
            cardInfo.setCardDescr(information.getDesc());
            cardInfo.setCardImage(information.getImage());
            // The click payload nests the id as a JSON string, not an object: for informationId
            // "42", p becomes the text {"id":"42"}, and con carries the title.
            JSONObject clickJson = new JSONObject();
            JSONObject pJson = new JSONObject();
            try {
                pJson.put("id", informationId);
                clickJson.put("aid", 37);
                clickJson.put("con", information.getTitle());
                clickJson.put("p", pJson.toString());
            } catch (Exception e) {

            }
            cardInfo.setCardClick(clickJson.toString());
        }
        return cardInfo;
    }

    /**
     * When the page asks to collect, the card is added to the collection and the page's callback
     * gets an empty string once that action is done. Without page info no card is built, and the
     * callback is never called.
     */
    private void registerCollectHandler() {
        webView.registerHandler("h5Collect", new BridgeHandler() {
            @Override
            public void handle(String data, final BridgeCallback callBack) {
                CommonCard cardInfo = createInfoCard();
                if (cardInfo != null) {
                    CardShareDialogFactory.create().addToCollection(cardInfo, InformationDetailActivity.this, new CardShareDialog.OnActionDoneListener() {
                        @Override
                        public void onActionDone() {
                            if (callBack != null) {
                                callBack.onCallBack("");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors registerCollectHandler but removes the card from the collection.
     */
    private void registerCancelCollectHandler() {
        webView.registerHandler("h5CancelCollect", new BridgeHandler() {
            @Override
            public void handle(String data, final BridgeCallback callBack) {
                CommonCard cardInfo = createInfoCard();
                if (cardInfo != null) {
                    CardShareDialogFactory.create().removeFromCollection(cardInfo, InformationDetailActivity.this, new CardShareDialog.OnActionDoneListener() {
                        @Override
                        public void onActionDone() {
                            if (callBack != null) {
                                callBack.onCallBack("");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the page's JSON description as the current Information. Empty data leaves the
     * previous value in place. A parse error is printed and also keeps the previous value. The
     * bridge callback is never answered.
     */
    private void registerInfoHandler() {
        webView.registerHandler("getH5Info", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback bridgeCallback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        information = GsonUtil.gson.fromJson(data, Information.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEdit, emojicon);
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        CommonCard cardInfo = createInfoCard();
        if (cardInfo != null) {
            CardShareDialogFactory.create().show(this, cardInfo);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both checks read the visibility before it changes, so they agree. With the panel open,
        // the icon returns to the emoji image, the keyboard is shown and the panel is hidden. With
        // it closed, the icon becomes the keyboard image, the keyboard is hidden and the panel
        // appears 200 ms later.
        if (id == R.id.ivEmotion) {
            if (emotionContainer.getVisibility() == View.VISIBLE) {
                emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                CommonUtils.showKeyboard(this);
            } else {
                emotionButton.setImageResource(R.drawable.ic_keyboard_selector);
            }
            if (emotionContainer.getVisibility() == View.VISIBLE) {
                emotionContainer.setVisibility(View.GONE);
            } else {
                CommonUtils.hideKeyboard(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emotionContainer.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (id == R.id.btnSend) {
            // Only a zero-length text is rejected; text made only of spaces is sent.
            if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                CommonUtils.showToast(this, "评论不能为空");
            } else {
                submitComment(commentEdit.getText().toString());
            }
        }
    }

    /**
     * Posts the comment under the key point news_<id> for the current interest and role; id 42
     * gives news_42. The page title is attached as ext only once page info with a title has
     * arrived. On success the input is cleared, the comment is echoed into the page and a toast is
     * shown. An unsuccessful response or a network error gets only the base listeners' handling.
     */
    private void submitComment(final String comment) {
        ComponentCommentAddParam param = new ComponentCommentAddParam(BaseApplication.getAccessToken());
        param.setApiKeyPoint("news_"+informationId);
        param.setApiIid(interestId);
        param.setApiComment(comment);
        param.setApiRoleId(BaseApplication.getCurrentUserRole(interestId).getId());
        if (information != null && information.getTitle() != null) {
            param.setApiExt(information.getTitle());
        }
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ComponentCommentAddResponse>(this) {
            @Override
            public void onResponse(ComponentCommentAddResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    commentEdit.setText("");
                    sendH5Comment(comment);
                    CommonUtils.showToast(InformationDetailActivity.this, "评论成功");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(commentEdit);
    }

    /**
     * Y of the last DOWN on the page, in the page view's coordinates.
     */
    private float touchStartY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.etComment) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting a finger on the input closes an open emoji panel and restores the emoji
                // icon.
                if (emotionContainer.getVisibility() == View.VISIBLE) {
                    emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                    emotionContainer.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.webView) {
            // Scrolling the page by more than a tenth of the screen hides keyboard and emoji panel
            int defaultSlop = ScreenUtils.getScreenHeight() / 10;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Reset on UP, so a MOVE that arrives without a DOWN first is measured from 0.
                    touchStartY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // On a 1920-pixel-high screen the slop is 192. A drag of 200 pixels from the
                    // DOWN point hides the keyboard and panel, while a 150-pixel drag does
                    // nothing.
                    if (Math.abs(touchStartY - event.getY()) > defaultSlop) {
                        CommonUtils.hideKeyboard(this);
                        if (emotionContainer.getVisibility() == View.VISIBLE) {
                            emotionButton.setImageResource(R.drawable.ic_emotion_selector);
                            emotionContainer.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
