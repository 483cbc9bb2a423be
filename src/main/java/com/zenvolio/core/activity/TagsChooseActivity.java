/*
 * Lets the current user pick interest tags for their role in an interest, then submits them and
 * moves on. onCreate binds the views and asks the server for tag groups by role id and interestId.
 * Each group becomes a titled block of rows with three tags per row. Tapping a tag toggles it in
 * selectedTags, and the open button is enabled only while something is selected; pressing it joins
 * the selections into one comma-separated string and submits it. A successful submit, an empty or
 * failed tag load, or a network error all end in navigateNext.
 */
package com.zenvolio.core.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.bean.InterestTagBean;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.InterestInterestGetTagsWithRoleResponse;
import com.zenvolio.core.network.restful.api.request.UsersRoleAddtagParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.launch.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class TagsChooseActivity extends TitleBarActivity {

    private LinearLayout interestPanel;
    private TextView btnOpen;
    /**
     * Holds the display names of tapped tags, without any '#flag' part, in tap order; it alone
     * decides what is submitted and whether the open button is enabled.
     */
    private List<String> selectedTags = new ArrayList<>();

    // Toggles a tag between selected and unselected; the view's tag holds the state
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof TextView) {
                // A null tag means the view was never tapped, so the first tap always selects;
                // after that 1 and 0 mark selected and unselected, giving null→1→0→1 on successive
                // taps.
                if(v.getTag()==null){
                    v.setTag(1);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.blue));
                    v.setBackgroundResource(R.drawable.skin_label_tag_selected_shape);
                    selectedTags.add(((TextView) v).getText().toString());
                }else{
                    if(1==(Integer)v.getTag()){
                        v.setTag(0);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.gray_light));
                        v.setBackgroundResource(R.drawable.skin_label_tag_normal_shape);
                        // remove drops only the first equal string, so two selected tags with the
                        // same name in different groups hold two entries and one deselect removes
                        // just one of them.
                        selectedTags.remove(((TextView) v).getText().toString());
                    }else{
                        v.setTag(1);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.blue));
                        v.setBackgroundResource(R.drawable.skin_label_tag_selected_shape);
                        selectedTags.add(((TextView) v).getText().toString());
                    }
                }

                // Recomputed after every toggle so the button follows the list: three selects then
                // three deselects leave it empty and disable the button.
                if(selectedTags.size()>0){
                    btnOpen.setEnabled(true);
                }else{
                    btnOpen.setEnabled(false);
                }
            }
        }
    };

    /**
     * Must run after setContentView because it looks up views in that layout; the button text is
     * built around the interest name of the current role for interestId.
     */
    private void initViews() {
        interestPanel = (LinearLayout) findViewById(R.id.interestPanel);
        btnOpen = (TextView) findViewById(R.id.tvOpen);
        btnOpen.setText("开启您的"+BaseApplication.getCurrentUserRole(interestId).getInterest().getIname()+"之旅");
    }

    /**
     * Appends one group to interestPanel: a padded title TextView, then a row inflated at every
     * third tag, so 7 tags get rows at indices 0, 3 and 6, and the last row fills only its first
     * slot. Slots that are never reached keep the visibility the row layout gives them, because
     * only used slots are set VISIBLE.
     */
    private void addTagGroup(InterestTagBean interestTagBean) {
        List<String> tagList = interestTagBean.getTags();

        TextView tvTitle = new TextView(this);
        tvTitle.setText(interestTagBean.getName());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.new_text_size_micro_plus));
        tvTitle.setTextColor(getResources()
                .getColor(R.color.comment_role_name));
        tvTitle.setPadding(ScreenUtils.dpToPx(18.63f), ScreenUtils.dpToPx(14f), 0, 0);
        interestPanel.addView(tvTitle);

        // Tags are laid out three per row
        LinearLayout ll = null;
        for (int i = 0; i < tagList.size(); i++) {

            if (i % 3 == 0) {
                ll = (LinearLayout) layoutInflater.inflate(R.layout.list_item_tags_interest_line_normal, null);
                interestPanel.addView(ll);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // The 5.33dp top margin goes on a row only when the panel already holds another
                // child, and the title added just above counts as one.
                if (interestPanel.getChildCount() > 1) {
                    layoutParams.setMargins(ScreenUtils.dpToPx(7.33f), ScreenUtils.dpToPx(5.33f), ScreenUtils.dpToPx(7.33f), 0);
                } else {
                    layoutParams.setMargins(ScreenUtils.dpToPx(7.33f), 0, ScreenUtils.dpToPx(7.33f), 0);
                }
            }

            View view = null;
            // i % 3 picks the slot inside the current row, so ll is always the row inflated at the
            // last multiple of three.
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
            TextView tvTagName = (TextView) view.findViewById(R.id.tvTagName);
            TextView tvFlag = (TextView) view.findViewById(R.id.tvFlag);
            // A tag is either "name" or "name#flag"
            String label = tagList.get(i);
            // split drops trailing empty strings, so "name#" yields one piece and no flag, while
            // "name#new" shows "new" in tvFlag; pieces after the second are ignored.
            String[] labelPieces = label.split("#");
            if (labelPieces.length > 1) {
                    tvFlag.setVisibility(View.VISIBLE);
                    tvFlag.setText(labelPieces[1]);
            }
            tvTagName.setText(labelPieces[0]);
            // The listener receives this name view, so labelPieces[0], not the full label, is what
            // goes into selectedTags.
            tvTagName.setOnClickListener(tagClickListener);
        }
    }

    private void setListeners() {
        btnOpen.setOnClickListener(this);
    }

    /**
     * The body is empty and there is no super call, so the back key does nothing; the screen is
     * left only through navigateNext.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; this switch handles only the open button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvOpen: {
                // Checked again here, apart from the button's enabled state, so an empty selection
                // is never submitted.
                if (selectedTags.size() > 0) {
                    submitTags();
                }else{
                    CommonUtils.showToast(this,"请选择至少一个标签");
                }
                break;
            }
        }
    }

    /**
     * Sends the selected names for interestId and the current role's id, joined with commas and no
     * trailing separator: [a, b, c] becomes "a,b,c" and [a] becomes "a".
     */
    private void submitTags() {
        UsersRoleAddtagParam request = new UsersRoleAddtagParam(BaseApplication.getAccessToken());
        request.setApiIid(interestId);
        request.setApiRid(BaseApplication.getCurrentUserRole(interestId).getId());
        String labels = "";
        for (int i = 0; i < selectedTags.size(); i++) {
            labels += selectedTags.get(i);
            if (i != selectedTags.size() - 1) {
                labels += ",";
            }
        }
        request.setApiTags(labels);
        // onResponse only casts to ApiResponse and passes it to handleSubmitResponse; on an
        // unsuccessful response or a network error this code does nothing more, so the user stays
        // on the screen.
        sendRequest(new ApiRequest(request, new MyResponseListener(this) {
            public void handleSubmitResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    CommonUtils.showToast(TagsChooseActivity.this, "标签添加成功");
                    navigateNext();
                }
            }

            @Override
            public void onResponse(Object response) {
                handleSubmitResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    /**
     * Without a "from" extra the next screen is started first; with it the activity only finishes.
     * finish runs in both cases.
     */
    private void navigateNext() {
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("from")) {
            startActivity(ActivityLauncher.createIntent(this));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initViews looks up views, initViews must
        // set btnOpen before setListeners uses it, and loadTags comes last because its results are
        // added to interestPanel.
        setContentView(R.layout.activity_tags_choose);
        setLeftIconVisible(false);
        setTitle2(BaseApplication.getCurrentUserRole(interestId).getInterestName());
        initViews();
        setListeners();
        loadTags();
    }

    /**
     * Requests tag groups for the current role and interestId, parsed as
     * InterestInterestGetTagsWithRoleResponse. Each group from getT1 is added in order; a null or
     * empty list, an unsuccessful response or a network error skips this screen through
     * navigateNext.
     */
    private void loadTags() {

        ApiParam param = new ApiParam();
        param.setUrl(Url.GET_TAGS_BY_ROLE_URL);
        param.putParam("rid", BaseApplication.getCurrentUserRole(interestId).getId());
        param.putParam("iid", interestId);
        param.setResponseClazz(InterestInterestGetTagsWithRoleResponse.class);
        sendRequest(new ApiRequest(param,
                                   new MyResponseListener(this) {
                                       public void handleTagsResponse(InterestInterestGetTagsWithRoleResponse response) {
                                           super.onResponse(response);
                                           if (response.isSuccess()) {
                                               List<InterestTagBean> tagGroups = response.getT1();
                                               if (tagGroups != null && tagGroups.size() > 0) {
                                                   for (InterestTagBean interestTagBean : tagGroups) {
                                                       addTagGroup(interestTagBean);
                                                   }
                                               } else {
                                                   navigateNext();
                                               }
                                           } else {
                                               navigateNext();
                                           }
                                       }

                                       @Override
                                       public void onResponse(Object response) {
                                           handleTagsResponse((InterestInterestGetTagsWithRoleResponse) response);
                                       }
                                   }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                navigateNext();
            }
        }));
    }
}
