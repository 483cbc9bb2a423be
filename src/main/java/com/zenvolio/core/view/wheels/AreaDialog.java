/*
 * Shows a list of AreaData.Area entries in a dialog sized to 80% of the screen and reports each
 * tapped row to a registered listener along with a click counter. The list is read from the
 * areaList field both when the adapter is built in onCreate and on each click, so setAreaList
 * changes what later clicks resolve to. Callers must register the listener before a row can be
 * tapped, and must call setAreaList only after onCreate has built the adapter.
 */
package com.zenvolio.core.view.wheels;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.adapter.AreaAdapter;
import com.zenvolio.core.bean.AreaData;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class AreaDialog extends AlertDialog {

    private Context mContext;

    @BindView(R.id.ivImg2)
    ListView lvArea;

    private AreaAdapter adapter;

    private OnAreaItemClickListener areaItemClickListener;

    private int type;

    private List<AreaData.Area> areaList;

    public AreaDialog(Context context, List<AreaData.Area> list) {
        super(context);
        this.mContext = context;
        this.areaList = list;
        // Counts taps: the first click reports 0, the next reports 1, and so on, and nothing
        // resets it.
        type = 0;
    }

    private void showData() {
        adapter = new AreaAdapter(mContext, areaList);
        lvArea.setAdapter(adapter);
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                areaItemClickListener.areaItemClick(areaList.get(position), type);
                type++;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.layout_area);
        ButterKnife.bind(this);
        // On a 1080×1920 screen this gives a window of 864×1536 pixels.
        getWindow().setLayout((int)(ScreenUtils.getWidth() * 0.8f),(int)(ScreenUtils.getHeight() * 0.8f));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        showData();
    }

    public interface OnAreaItemClickListener{
        void areaItemClick(AreaData.Area area, int type);
    }

    public void setAreaItemClickListener(OnAreaItemClickListener areaItemClickListener) {
        this.areaItemClickListener = areaItemClickListener;
    }

    public void setAreaList(List<AreaData.Area> areaList) {
        this.areaList = areaList;
        // An empty or null list closes a visible dialog, but the value is still passed to the
        // adapter below.
        if (this.areaList == null || this.areaList.size() < 1){
            if (isShowing()){
                dismiss();
            }
        }
        adapter.setData(this.areaList);
    }
}
