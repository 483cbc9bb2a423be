/*
 * Provides the comment input bar for an online video and posts what the user types. It reads the
 * video id and title from its arguments or its saved state, then restores a per-video draft. The
 * send button is enabled only while the text holds non-space characters. Each post carries the
 * current user role, and a reply also carries the target's nickname, role id and comment id. A
 * successful post clears the input and the reply target, then hands a locally built Comment to the
 * hosting activity if that activity implements OnCommentSentListener. A refused or failed post
 * re-enables the send button, and the draft is saved on pause under a key built from the video id.
 */
package com.zenvolio.core.video.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddParam;
import com.zenvolio.core.network.restful.api.request.livevideo.ComponentCommentAddResponse;
import com.zenvolio.emojilibrary.view.EmojiconEditText;

public class EmojiCommentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "id" argument or saved state; it forms both the "onlineVideo_" key point of
     * posted comments and the draft preference key.
     */
    private String v = "";
    /**
     * Read from the "titleStr" argument or saved state and sent as the request's ext field.
     */
    private String t = "";
    private EmojiconEditText commentEdit;
    private Button sendButton;
    /**
     * When null, onClick sends a top-level comment; otherwise its nickname, role id and id are
     * sent as reply fields.
     */
    private Comment replyTarget;

    /**
     * These arguments are read back in onViewCreated only when there is no saved state.
     */
    public static EmojiCommentFragment newInstance(String id,String titleStr){
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        bundle.putString("titleStr",titleStr);
        EmojiCommentFragment emojiCommentFragment = new EmojiCommentFragment();
        emojiCommentFragment.setArguments(bundle);
        return emojiCommentFragment;
    }

    /**
     * Reply fields are set only when replyname is non-empty, so callers pass "" and zeros for a
     * plain comment. The final parameters are captured by the listener to build the local Comment
     * passed to the activity.
     */
    private void sendComment(final String text,final String replyname,final long replyroleid,final long replyId) {
        ComponentCommentAddParam param = new ComponentCommentAddParam(BaseApplication.getAccessToken());
        param.setApiKeyPoint("onlineVideo_" + v);
        param.setApiIid(BaseApplication.getCurrentUserRole(activity.getRoleKey()).getInterestId());
        param.setApiComment(text);
        param.setApiRoleId(BaseApplication.getCurrentUserRole(activity.getRoleKey()).getId());
        param.setApiExt(t);
        if (!TextUtils.isEmpty(replyname)) {
            param.setApiReplyname(replyname);
            param.setApiReplyroleid(replyroleid);
            param.setApiReplyCommentId(replyId);
        }
        sendRequest(new ApiRequest(param, new MyResponseListener<ComponentCommentAddResponse>(getActivity()) {
            @Override
            public void onResponse(ComponentCommentAddResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Clearing the text fires afterTextChanged, which disables the send button
                    // again because the input is now empty.
                    replyTarget = null;
                    commentEdit.setText("");
                    // ctime and id come from the server response, while the interest id, image,
                    // role id and nickname come from the current role.
                    Comment comment = new Comment();
                    comment.setComment(text);
                    comment.setCtime(response.getTimestamp());
                    comment.setId(response.getId());
                    comment.setIid(BaseApplication.getCurrentUserRole(activity
                            .getRoleKey()).getInterestId());
                    comment.setImgPath(BaseApplication.getCurrentUserRole(activity
                            .getRoleKey()).getImgPath());
                    comment.setRoleId(BaseApplication
                            .getCurrentUserRole(activity.getRoleKey()).getId());
                    comment.setNickName(BaseApplication.getCurrentUserRole(
                            activity.getRoleKey()).getNickname());
                    comment.setReplyname(replyname);
                    // setReplyId receives the replied-to role id, not the replied-to comment id.
                    comment.setReplyId(replyroleid);
                    // The comment is forwarded only when the activity implements the listener.
                    if (getActivity() instanceof OnCommentSentListener)
                        ((OnCommentSentListener) getActivity())
                                .onCommentSent(comment);
                } else {
                    // onClick disabled the button before sending, so re-enabling it here lets the
                    // user retry with the text still in place.
                    sendButton.setEnabled(true);
                }
            }
        }, new MyResponseErrorListener(getActivity()){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The text is left in the input, so the user can press send again.
                sendButton.setEnabled(true);
                CommonUtils
                        .showToast(getActivity().getApplicationContext(),
                                "评论失败");
            }
        }), false);
    }

    public interface OnCommentSentListener {
        public void onCommentSent(Comment comment);
    }
    public String getInputText() {
        // Returns "" until onViewCreated has set commentEdit, so onPause can save a draft even
        // without a view.
        return commentEdit != null ? commentEdit.getText().toString() : "";
    }

    public void setInputText(String text) {
        if (commentEdit != null) {
            commentEdit.setText(text);
            // Moves the cursor to the end of the inserted text.
            commentEdit.setSelection(commentEdit.getText().length());
        }
    }
    public void focusInput() {
        // Unlike setInputText, this assumes the view has already been created.
        commentEdit.requestFocus();
        CommonUtils.showKeyboard(getActivity());
    }

    public String getCommentText() {
        return commentEdit.getText().toString();
    }
    @Override
    public void onClick(View v) {
        // Here v is the clicked view, not the video-id field it shadows. Disabling the button
        // before the request stops a second tap from posting the same text while the first request
        // is pending.
        if (v.getId() == ResourceIds.Id.btnSend) {
            String text = commentEdit.getText().toString();
            v.setEnabled(false);
            if (replyTarget == null) {
                sendComment(text, "", 0,0);
            } else {
                sendComment(text, replyTarget.getNickName(),
                        replyTarget.getRoleId(),replyTarget.getId());
            }
        } else if (v.getId() == ResourceIds.Id.ivEmotion) {
            commentEdit.requestFocus();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = this.inflater.inflate(ResourceIds.LayoutRes.layout_edit_emoji_video,null,false);
        return rootView;
    }
    @Override
    public void onPause(){
        super.onPause();
        // keep the unsent text as a draft for this video
        PrefsUtil.putString3("video_comment_draft"
                + v, getInputText());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving v and t lets onViewCreated take them from the saved state instead of the
        // arguments after recreation.
        outState.putString("id",v);
        outState.putString("titleStr",t);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState ==null){
            v = getArguments().getString("id");
            t = getArguments().getString("titleStr");
        }else{
            v = savedInstanceState.getString("id");
            t = savedInstanceState.getString("titleStr");
        }

        sendButton = (Button) view.findViewById(ResourceIds.Id.btnSend);
        // Starts disabled; the text watcher and the draft restore below decide when it turns on.
        sendButton.setEnabled(false);
        commentEdit = (EmojiconEditText) view.findViewById(ResourceIds.Id.etComment);
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEdit.requestFocus();
            }
        });
        sendButton.setOnClickListener(this);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before measuring, so text made only of spaces keeps the
                // button disabled; for example "a b" counts as 2.
                String text = commentEdit.getText().toString()
                        .replace(" ", "");
                // At 240 or more the user gets a toast, and the button keeps whatever state it
                // already had.
                if (text.length() >= 240) {
                    CommonUtils.showToast(getActivity(), "最多可输入240个字");
                } else if (text.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        // The draft is restored after the watcher is attached, so a non-empty draft enables the
        // send button.
        setInputText(PrefsUtil.getString3("video_comment_draft"
                + v, ""));
    }
}
