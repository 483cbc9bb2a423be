/*
 * Shows the tags of the user's current interest for a given type in rows of three and returns the
 * chosen ones to the caller as the "extra_array" extra. start packs the most allowed selections,
 * any preselected tags and the type into the intent. onCreate reads these and loads the tags, and
 * fillTags builds the grid, keeping each tag's selected state as a Boolean tag on its name view.
 * The click listener, getSelectedTags and refreshConfirmState all walk that same grid to read the
 * state. Confirm stays disabled until at least one tag is selected.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *标签选择
 */
public class TagsSelectActivity extends TitleBarActivity {
    private LinearLayout tagContainer;
    private String[] allTags;
    private String[] selectedTags;
    /**
     * Taken from the "count" extra; a missing extra gives 0, and then every selection attempt is
     * refused.
     */
    private int maxCount;

    public static void start(Activity activity, int requestCode, int count, String[] selectedTags, int type) {
        Intent intent = new Intent(activity, TagsSelectActivity.class);
        intent.putExtra("count", count);
        intent.putExtra("extra_array", selectedTags);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    private int getRowCount() {
        // Rounds up to whole rows, e.g. 7 tags give 3 rows and 6 give 2.
        return allTags.length % 3 == 0 ? allTags.length / 3 : allTags.length / 3 + 1;
    }

    /**
     * Row i, slot j shows tags[i*3+j]. Each name view stores its selection as a Boolean tag, which
     * getSelectedTags, the click listener and refreshConfirmState read back.
     */
    private void fillTags(String[] tags) {
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout tagContainer = (LinearLayout) layoutInflater.inflate(R.layout.list_item_tags_interest_line_normal, null);
            // The row is added before its layout params are read, because a view inflated with a
            // null parent has no params until it is added.
            this.tagContainer.addView(tagContainer);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tagContainer.getLayoutParams();
            lp.setMargins(ScreenUtils.dp2px(7.33f), ScreenUtils.dp2px(14), ScreenUtils.dp2px(7.33f), 0);
            for (int j = 0; j < 3; j++) {
                // The last row stops at the final tag; its unused slots keep the visibility set in
                // the layout.
                if (tags.length < (i * 3 + j + 1)) {
                    break;
                }
                View scene = tagContainer.getChildAt(j);
                scene.setVisibility(View.VISIBLE);
                TextView tagName = (TextView) scene.findViewById(R.id.tvTagName);
                TextView tvFlag = (TextView) scene.findViewById(R.id.tvFlag);
                String[] tagInfos=tags[i * 3 + j].split("#");
                if(tagInfos.length>1){
                    tvFlag.setVisibility(View.VISIBLE);
                    tvFlag.setText(tagInfos[1]);
                }
                tagName.setText(tagInfos[0]);
                tagName.setTag(false);
                if (selectedTags != null && selectedTags.length > 0) {
                    for (String tag : selectedTags) {
                        // Preselection compares only the part before "#", so a plain name such as
                        // "Hiking", as the publish screen sends, matches "Hiking#Hot".
                        if (tags[i * 3 + j].split("#")[0].equals(tag.split("#")[0])) {
                            tagName.setTag(true);
                            tagName.setTextAppearance(this, R.style.BlueText);
                            tagName.setBackgroundResource(R.drawable.skin_label_tag_selected_shape);
                            break;
                        }
                    }
                }
                tagName.setOnClickListener(tagClickListener);
            }
        }
        refreshConfirmState();
    }

    public static String[] getResultTags(Intent intent) {
        return intent.getStringArrayExtra("extra_array");
    }

    private String[] getSelectedTags() {
        ArrayList<String> list=new ArrayList<>();
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout tagContainer = (LinearLayout) this.tagContainer.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                if (allTags.length < (i * 3 + j + 1)) {
                    break;
                }
                TextView tagName =  (TextView) tagContainer.getChildAt(j).findViewById(R.id.tvTagName);
                // Each shown name view has a Boolean tag set in fillTags, so the cast relies on
                // fillTags having run.
                if ((boolean)tagName.getTag()) {
                    list.add(allTags[i * 3 + j]);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                boolean isSelected = (boolean) v.getTag();
                if (isSelected) {//取消选择
                    v.setTag(false);
                    ((TextView) v).setTextColor(TagsSelectActivity.this.getResources().getColor(R.color.gray_light));
                    v.setBackgroundResource(R.drawable.skin_label_tag_normal_shape);
                } else {//选择
                    // Only new selections are capped; with maxCount 3 and three already selected,
                    // a fourth tap shows the toast and changes nothing.
                    if (getSelectedTags().length >= maxCount) {
                        Toast.makeText(TagsSelectActivity.this, "最多可以选择" + maxCount + "个兴趣点", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    v.setTag(true);
                    ((TextView) v).setTextColor(TagsSelectActivity.this.getResources().getColor(R.color.blue));
                    v.setBackgroundResource(R.drawable.skin_label_tag_selected_shape);
                }
                refreshConfirmState();
            }
        }
    };
    private void refreshConfirmState() {
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout tagContainer = (LinearLayout) this.tagContainer.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                if (allTags.length < (i * 3 + j + 1)) {
                    break;
                }
                TextView tagName =  (TextView)tagContainer.getChildAt(j).findViewById(R.id.tvTagName);
                // Enables confirm at the first selected tag found and stops there.
                if ((boolean)tagName.getTag()) {
                    setRightEnabled(true);
                    return;
                }
            }
        }
        setRightEnabled(false);
    }
    @Override
    public void onRightIconClick() {
        Intent intent = new Intent();
        // Returns the full "name#flag" strings of the selected tags, in grid order.
        intent.putExtra("extra_array",getSelectedTags());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("count", 0);
        selectedTags = getIntent().getStringArrayExtra("extra_array");
        int type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_tags_select);
        setTitle2("选择兴趣点");
        setRightTextOnly("确认");
        setRightEnabled(false);
        tagContainer = (LinearLayout) findViewById(R.id.tagsView);
        List<String> list = InterestUtil.getModuleTags(AppApplication.getUserRole(interestId).getInterestId(), type);
        if (list != null && list.size() > 0) {
            allTags = new String[list.size()];
            list.toArray(allTags);
        }
        // With no tags for this interest and type, no grid is built and confirm stays disabled.
        if (allTags == null || allTags.length < 1) {
            return;
        }
        fillTags(allTags);
    }
}
