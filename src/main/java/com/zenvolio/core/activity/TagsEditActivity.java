/*
 * Shows the interest tags of one role and lets the user edit the tags of their own role. onCreate
 * reads the role id and decides whether it belongs to someone else; loadProfileTags then fetches
 * the interest's full tag list and the role's chosen tags. Chosen tags are drawn in myTagsLayout,
 * and for the user's own role the remaining interest tags are drawn in canChooseLayout. Tapping a
 * candidate adds it, and long-pressing a chosen tag reveals a delete button. Either action moves
 * the label between myTags and canChooseTags, rebuilds both panels from scratch and calls saveTags
 * at once.
 */
package com.zenvolio.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.InterestInterestGetTagsWithRoleProfileParam;
import com.zenvolio.core.network.restful.api.request.InterestInterestGetTagsWithRoleProfileResponse;
import com.zenvolio.core.network.restful.api.request.UsersRoleAddtagParam;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TagsEditActivity extends TitleBarActivity {

    private TextView emptyText;
    private LinearLayout myTagsLayout;
    private LinearLayout canChooseLayout;

    /**
     * The role whose tags are shown, read from the "role_id" extra, with 0 when the extra is
     * absent.
     */
    private long roleId;
    // True when the shown role is not the current user's own role
    private boolean isViewingOthers;

    /**
     * The labels that saveTags sends. It is filled from myTags on load and then changed alongside
     * myTags on every add or delete, so the two lists hold the same entries.
     */
    private List<String> selectedTags = new ArrayList<>();
    /**
     * Interest tags not yet chosen; they are drawn with addTagListener attached.
     */
    private List<String> canChooseTags = new ArrayList<>();
    private List<String> myTags = new ArrayList<>();

    /**
     * The interest's full tag list from the server, kept so canChooseTags can be rebuilt from it.
     */
    private List<String> profileTags = new ArrayList<>();

    private void initViews() {
        myTagsLayout = (LinearLayout) findViewById(R.id.llMyTags);
        canChooseLayout = (LinearLayout) findViewById(R.id.llCanChooseTags);
        emptyText = (TextView) findViewById(R.id.emptyView);
    }

    private View.OnClickListener addTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                // The view tag holds the full label, including any '#flag' part, as set in
                // renderCandidateTags, so every list keeps the exact strings the server sent.
                String tag = (String) v.getTag();
                selectedTags.add(tag);
                myTags.add(tag);
                canChooseTags.remove(tag);
                // Both panels are rebuilt from the lists, then the whole selection is saved, not
                // only the tag just added.
                renderMyTags(myTags, myTagsLayout);
                renderCandidateTags(canChooseTags, canChooseLayout);
                saveTags();
            }
        }
    };

    // Long press shows or hides the delete button of one of my tags
    private View.OnLongClickListener deleteToggleListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // v is the row slot the long-press listener was attached to, so the delete icon and
            // the name view are looked up inside that slot.
            ImageView ivDelete = (ImageView) v.findViewById(R.id.ivDelete);
            if (ivDelete.getVisibility()==View.INVISIBLE) {
                ivDelete.setVisibility(View.VISIBLE);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The last chosen tag cannot be removed; with one tag left, only a toast
                        // is shown and nothing is saved.
                        if(myTags.size()==1){
                            CommonUtils.showToast(TagsEditActivity.this,"请至少保留一个标签");
                        }else {
                            String tag = (String) v.findViewById(R.id.tvTagName).getTag();
                            selectedTags.remove(tag);
                            myTags.remove(tag);
                            canChooseTags.add(tag);
                            // Redrawing inflates fresh rows, so after a removal every delete icon
                            // starts again from the row layout's initial state.
                            renderMyTags(myTags, myTagsLayout);
                            renderCandidateTags(canChooseTags, canChooseLayout);
                            saveTags();
                        }
                    }
                });
            } else {
                ivDelete.setVisibility(View.INVISIBLE);
                ivDelete.setOnClickListener(null);
            }
            // Returning true consumes the long press, so no click is also delivered to the slot.
            return true;
        }
    };

    /**
     * Rebuilds the layout from tags, three per row, using list_item_tags_interest_line rows,
     * unlike the candidate panel; each name view keeps the full label as its tag. The long press
     * to delete is attached only for the user's own role.
     */
    private void renderMyTags(List<String> tags, LinearLayout layout) {
        findViewById(R.id.tvILike).setVisibility(View.VISIBLE);
        layout.removeAllViews();
        LinearLayout ll = null;
        for (int i = 0; i < tags.size(); i++) {

            if (i % 3 == 0) {
                ll = (LinearLayout) layoutInflater.inflate(R.layout.list_item_tags_interest_line, null);
                layout.addView(ll);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // The layout is emptied first, so its first row sits flush and each later row gets
                // a 5.33dp top margin.
                if (layout.getChildCount() > 1) {
                    layoutParams.setMargins(ScreenUtils.dpToPx(7.33f), ScreenUtils.dpToPx(5.33f), ScreenUtils.dpToPx(7.33f), 0);
                } else {
                    layoutParams.setMargins(ScreenUtils.dpToPx(7.33f), 0, ScreenUtils.dpToPx(7.33f), 0);
                }
            }

            View view = null;
            switch (i % 3) {
                case 0:
                    view = ll.findViewById(R.id.line1);
                    break;
                case 1:
                    view = ll.findViewById(R.id.line2);
                    break;
                case 2:
                    view = ll.findViewById(R.id.line3);
                    break;
            }

            view.setVisibility(View.VISIBLE);
            final TextView tvTagName = (TextView) view.findViewById(R.id.tvTagName);
            TextView tvFlag = (TextView) view.findViewById(R.id.tvFlag);
            String label = tags.get(i);
            // "name#flag" shows the flag in tvFlag; with no '#', or only a trailing '#', just the
            // name is shown.
            String[] labelPieces = label.split("#");
            if (labelPieces.length > 1) {
                tvFlag.setVisibility(View.VISIBLE);
                tvFlag.setText(labelPieces[1]);
            }

            tvTagName.setTag(label);
            tvTagName.setText(labelPieces[0]);

            if (!isViewingOthers)
                view.setOnLongClickListener(deleteToggleListener);
        }
    }

    /**
     * Acts only when canChooseTags is empty. It then copies profileTags, removes each entry equal
     * to a string in myTags (for example, profile [a, b, c] with mine [b] gives [a, c]) and
     * redraws the candidate panel; a non-empty candidate list is left as it is.
     */
    private void removeChosenFromCandidates(){
        if (canChooseTags.size() <= 0) {
            canChooseTags.addAll(profileTags);
            for (String profileTag : profileTags) {
                for (String tag : myTags) {
                    if (profileTag.equals(tag)) {
                        canChooseTags.remove(profileTag);
                        break;
                    }
                }
            }
            renderCandidateTags(canChooseTags, canChooseLayout);
        }
    }
    /**
     * Uses the same three-per-row building as renderMyTags, but with the normal row layout and
     * addTagListener on each name, so a tap moves that label into myTags.
     */
    private void renderCandidateTags(List<String> tags, LinearLayout layout) {
        findViewById(R.id.tvCanChoose).setVisibility(View.VISIBLE);
        layout.removeAllViews();
        LinearLayout ll = null;
        for (int i = 0; i < tags.size(); i++) {

            if (i % 3 == 0) {
                ll = (LinearLayout) layoutInflater.inflate(R.layout.list_item_tags_interest_line_normal, null);
                layout.addView(ll);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
                if (layout.getChildCount() > 1) {
                    layoutParams.setMargins(ScreenUtils.dpToPx(7.33f), ScreenUtils.dpToPx(5.33f), ScreenUtils.dpToPx(7.33f), 0);
                } else {
                    layoutParams.setMargins(ScreenUtils.dpToPx(7.33f), 0, ScreenUtils.dpToPx(7.33f), 0);
                }
            }

            View view = null;
            switch (i % 3) {
                case 0:
                    view = ll.findViewById(R.id.line1);
                    break;
                case 1:
                    view = ll.findViewById(R.id.line2);
                    break;
                case 2:
                    view = ll.findViewById(R.id.line3);
                    break;
            }

            view.setVisibility(View.VISIBLE);
            final TextView tvTagName = (TextView) view.findViewById(R.id.tvTagName);
            TextView tvFlag = (TextView) view.findViewById(R.id.tvFlag);
            String label = tags.get(i);
            String[] labelPieces = label.split("#");
            if (labelPieces.length > 1) {
                tvFlag.setVisibility(View.VISIBLE);
                tvFlag.setText(labelPieces[1]);
            }
            tvTagName.setTag(label);
            tvTagName.setText(labelPieces[0]);

            tvTagName.setOnClickListener(addTagListener);
        }
    }

    /**
     * Sends the whole selection with flags stripped, so ["a#hot", "b"] becomes "a,b". A success
     * broadcasts a profile update; on failure this code changes nothing, so the local lists keep
     * the edit.
     */
    private void saveTags() {
        UsersRoleAddtagParam request = new UsersRoleAddtagParam(BaseApplication.getAccessToken());
        // This uses the current role, not roleId; the listeners that call saveTags are attached
        // only when the two are the same.
        UserRole role = BaseApplication.getCurrentUserRole(interestId);
        request.setApiIid(role.getInterestId());
        request.setApiRid(role.getId());
        String labels = "";
        for (int i = 0; i < selectedTags.size(); i++) {
            labels += selectedTags.get(i).split("#")[0];
            if (i != selectedTags.size() - 1) {
                labels += ",";
            }
        }
        request.setApiTags(labels);
        sendRequestWithProgress(new ApiRequest(request, new MyResponseListener(this) {
            public void handleSaveResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    BroadcastSender.sendProfileUpdate();
                }
            }

            @Override
            public void onResponse(Object response) {
                handleSaveResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }),false);
    }

    /**
     * getRet is the interest's full tag list and getRet1 the role's chosen tags. With no interest
     * tags, only the empty text is shown. Otherwise any chosen tags are drawn, and for another
     * role with none the empty text says so instead. For the user's own role, the interest tags
     * are stored in profileTags and the candidates are built from them.
     */
    private void loadProfileTags() {
        InterestInterestGetTagsWithRoleProfileParam request = new InterestInterestGetTagsWithRoleProfileParam();
        request.setRid(roleId);
        request.setIid(interestId);
        sendRequest(new ApiRequest(request, new MyResponseListener(this) {
            public void handleProfileResponse(InterestInterestGetTagsWithRoleProfileResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    List<String> interestTags = response.getRet();
                    List<String> roleTags = response.getRet1();
                    if (interestTags == null || interestTags.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("管理员太懒，未设置兴趣点");
                    } else {
                        if (roleTags == null || roleTags.size() <= 0) {
                            if (isViewingOthers) {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("用户未选择兴趣点");
                            }
                        } else {
                            myTags.addAll(roleTags);
                            // selectedTags starts as a copy of myTags, so the first save sends the
                            // existing tags plus the change.
                            selectedTags.addAll(myTags);
                            // roleTags itself is drawn here; later redraws use myTags, which holds
                            // the same entries.
                            renderMyTags(roleTags, myTagsLayout);
                        }
                        if (!isViewingOthers) {
                            if(interestTags.size()>0) {
                              profileTags.addAll(interestTags);
                              // With no chosen tags, the header is shown here, and every
                              // interest tag is a candidate.
                              if (myTags.size() > 0) {
                                        // canChooseTags is still empty at this point, so this
                                        // builds and draws the candidate list.
                                        removeChosenFromCandidates();
                              } else {
                                  findViewById(R.id.tvILike).setVisibility(View.VISIBLE);
                                  removeChosenFromCandidates();
                              }
                           }
                        }
                    }
                }
            }

            @Override
            public void onResponse(Object response) {
                handleProfileResponse((InterestInterestGetTagsWithRoleProfileResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_edit);
        setTitle2("兴趣点");
        roleId = getIntent().getLongExtra("role_id", 0l);
        // A missing role_id extra reads as 0, which counts as another role unless the current
        // role's id is also 0.
        isViewingOthers = (BaseApplication.getCurrentUserRole(interestId).getId() != roleId);
        initViews();
        loadProfileTags();
        if (isViewingOthers){
            // A role_sex of 1 selects the first header text; any other value, including a missing
            // extra read as 0, selects the second, and the result replaces the text of the
            // chosen-tags header.
            int sex = getIntent().getIntExtra("role_sex", 0);
            String hePrefix = "";
            if(sex==1){
                hePrefix = "他喜欢的";
            }else{
                hePrefix = "她喜欢的";
            }
            ((TextView) findViewById(R.id.tvILike)).setText(hePrefix);
        }
    }
}
