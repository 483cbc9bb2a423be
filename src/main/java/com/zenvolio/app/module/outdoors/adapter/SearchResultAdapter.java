/*
 * Shows global search results as one list grouped by result type, with a type header above the
 * first row of each group and a see-more footer after its last row. Grouping compares each row's
 * type with its neighbours, so results of one type must arrive next to each other, or that type
 * gets several headers. The footer opens ModulePageActivity for that type with the current
 * keyword, and the first occurrence of the keyword in each title is drawn in color.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.fragment.GlobalSearchFragment;
import com.zenvolio.app.module.outdoors.activity.ModulePageActivity;
import com.zenvolio.app.network.restful.api.request.outdoors.SearchObj;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * These are the module types passed to ModulePageActivity for result types 1, 2 and 3
     * respectively.
     */
    private final int moduleTypeOne = 9;
    private final int moduleTypeTwo = 10;
    private final int moduleTypeThree = 11;
    private List<SearchObj> results;
    private String keyword;
    private LayoutInflater inflater;
    private GlobalSearchFragment fragment;

    public SearchResultAdapter(LayoutInflater inflater, GlobalSearchFragment fragment) {
        this.inflater = inflater;
        this.fragment = fragment;
    }

    /**
     * The keyword is kept for title highlighting and for the see-more screen, so it should be the
     * one that produced these results.
     */
    public void setData(List<SearchObj> results, String keyword) {
        this.results = results;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_global_search, parent, false);
        }

        ImageView searchImg = (ImageView) convertView.findViewById(R.id.search_img);
        TextView titleTv = (TextView) convertView.findViewById(R.id.title);
        TextView title2Tv = (TextView) convertView.findViewById(R.id.more_tv);
        TextView theme = (TextView) convertView.findViewById(R.id.search_theme);
        TextView desc = (TextView) convertView.findViewById(R.id.search_desc);
        TextView moreDesc = (TextView) convertView.findViewById(R.id.search_more);
        View moreView = convertView.findViewById(R.id.more_view);
        View moreList = convertView.findViewById(R.id.more_list);
        final SearchObj result = results.get(position);

        // The first row always starts a group; later rows show the header only when their type
        // differs from the previous row's.
        if (position == 0) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(result.getTypeName());
        } else {
            SearchObj lastResult = results.get(position - 1);
            if (result.getType() == lastResult.getType()) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(result.getTypeName());
                titleTv.setVisibility(View.VISIBLE);
            }
        }

        // The footer appears when the next row has another type or this is the last row; for
        // example, types [1,1,2] show footers on rows 1 and 2.
        if (position + 1 < getCount()) {
            SearchObj nextResult = results.get(position + 1);
            if (result.getType() == nextResult.getType()) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
                title2Tv.setText(String.format("查看更多%s", result.getTypeName()));
            }
        } else {
            moreView.setVisibility(View.VISIBLE);
            title2Tv.setText(String.format("查看更多%s", result.getTypeName()));
        }

        // A new listener is set on every bind so that it captures the current row's result.
        moreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragment.getActivity(), ModulePageActivity.class);
                // The interest id comes from the host activity, which must be a BaseActivity2 or
                // the cast fails.
                intent.putExtra("iid", ((BaseActivity2) fragment.getActivity()).getInterestId2());
                intent.putExtra("module_id", 0);
                // Result types other than 1, 2 and 3 send no module_type extra.
                if (result.getType() == 1) {
                    intent.putExtra("module_type", moduleTypeOne);
                } else if (result.getType() == 2) {
                    intent.putExtra("module_type", moduleTypeTwo);
                } else if (result.getType() == 3) {
                    intent.putExtra("module_type", moduleTypeThree);
                }
                intent.putExtra("module_name", result.getTypeName());
                intent.putExtra("module_key", keyword);
                fragment.startActivity(intent);
            }
        });

        String title = result.getTitle();
        // Only the first match is wrapped in a colored font tag. With title Lake trail and keyword
        // trail, index is 5 and length is 5, giving Lake, then the colored trail, then an empty
        // tail. The whole title passes through Html.fromHtml, so markup characters in it are
        // interpreted too; a title without the keyword is set as plain text.
        if (title != null && title.contains(keyword)) {
            int index = title.indexOf(keyword);
            int len = keyword.length();
            Spanned sp = Html.fromHtml(title.substring(0, index) + "<font color=#199FE4>"
                    + title.substring(index, index + len) + "</font>"
                    + title.substring(index + len, title.length()));
            theme.setText(sp);
        } else {
            theme.setText(title);
        }
        moreDesc.setText(result.getDesc());
        desc.setText(result.getDesc2());
        // The thumbnail URL is requested at 90dp square, converted to pixels, and the image is
        // cropped to fill the view.
        Glide.with(fragment).load(CommonUtils.getThumbnailUrl(result.getImg(), ScreenUtils.dp2px(90.0F), ScreenUtils.dp2px(90.0F))).placeholder(R.color.default_img).centerCrop().into(searchImg);
        return convertView;
    }
}
