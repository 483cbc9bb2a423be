/*
 * Shows a dialog where the user enters a logistics company name and tracking code, can pick the
 * name from a dropdown list, and passes both to an OnSubmitListener once neither is empty.
 * onCreate sets the content view and binds the annotated views through ButterKnife. It then builds
 * the dropdown PopupWindow, but only if a list was passed to the constructor. The select icon
 * opens that popup under the name field, and choosing a row copies its name into the field.
 * setReceiverDetail and setTitle write into bound views, so they work only after onCreate has run,
 * that is after show().
 */
package com.zenvolio.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvolio.app3023.R;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.bean.Logistics;
import com.zenvolio.core.util.ScreenUtils;

import java.util.List;

public class ShipmentDialog extends AlertDialog {

    @BindView(R.id.cacelIv)
    EditText editLogisticName;
    @BindView(R.id.llButtons)
    EditText editLogisticCode;
    @BindView(R.id.small_v)
    TextView tvCancel;
    @BindView(R.id.ptl_list_view)
    TextView tvSubmit;
    @BindView(R.id.tvHead)
    ImageView ivSelectLogistics;
    @BindView(R.id.smv_date)
    TextView title;
    @BindView(R.id.cancel_tv)
    TextView tvRName;
    @BindView(R.id.sure_tv)
    TextView tvRMobile;
    @BindView(R.id.numTv)
    TextView tvRAddress;

    /**
     * Used to inflate the rows and the popup content and to show toasts.
     */
    private Context mContext;
    private ListView listView;
    private PopupWindow popupWindow;
    /**
     * Null when the one-argument constructor is used; then no popup is built and the select icon
     * does nothing.
     */
    private List<Logistics.Bean> logisticsList;

    private OnSubmitListener submitListener;

    /**
     * Reads logisticsList on every call rather than copying it, so it shows whatever list the
     * dialog was given. It is attached only after showData has checked that the list is non-null.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return logisticsList.size();
        }

        @Override
        public Object getItem(int position) {
            return logisticsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is stored as the tag so later reuses skip findViewById.
            if (convertView == null) {
                // Inflating against parent with attachToRoot false gives the row list layout
                // params without adding it to the parent.
                convertView = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutRes.item_area, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(ResourceIds.Id.tv_area);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(logisticsList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    };

    public ShipmentDialog(Context context) {
        super(context);
        mContext = context;
    }

    public ShipmentDialog(Context context, List<Logistics.Bean> beans) {
        super(context);
        mContext = context;
        logisticsList = beans;
    }

    /**
     * The popup is 80% of the screen width, e.g. 864 px on a 1080 px screen, and its height comes
     * from ScreenUtils.dipToPx(80.0f). Being focusable and outside-touchable lets a tap outside
     * the popup close it.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow(mContext);
        popupWindow.setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
        popupWindow.setHeight(ScreenUtils.dipToPx(80.0f));
        View view = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutRes.layout_logistics, null);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        listView = (ListView) view.findViewById(ResourceIds.Id.lv_logistics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name field is filled; the tracking code is still typed by hand.
                editLogisticName.setText(logisticsList.get(position).getName());
                popupWindow.dismiss();
            }
        });
    }

    private void showData() {
        if (logisticsList != null) {
            initPopupWindow();
        }
    }

    private void showPopUpWindow() {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(editLogisticName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.layout_select_logistics);
        ButterKnife.bind(this);
        // The window width matches the popup at 80% of the screen width, and the height wraps the
        // content.
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // lets the soft keyboard open for the edit fields
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Tapping outside does not close the dialog; only cancel or a successful submit does.
        setCanceledOnTouchOutside(false);
        showData();
    }

    @OnClick({ResourceIds.Id.tv_cancel, ResourceIds.Id.tv_submit, ResourceIds.Id.iv_select_logistics})
    public void onViewClicked(View view) {
        if (view.getId() == ResourceIds.Id.tv_cancel) {
            dismiss();
        } else if (view.getId() == ResourceIds.Id.tv_submit) {
            // TextUtils.isEmpty treats only null or zero length as empty, so a name of a single
            // space passes. The name is checked before the code, so with both empty only the name
            // toast appears.
            String name=editLogisticName.getText().toString();
            String code=editLogisticCode.getText().toString();
            if(TextUtils.isEmpty(name))
            {
                Toast.makeText(mContext,"请填写物流名称",Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(code))
            {
                Toast.makeText(mContext,"请填写物流单号",Toast.LENGTH_SHORT).show();
            }else {
                // The listener runs before dismiss, and only when both values are non-empty.
                submitListener.onSubmit(name, code);
                dismiss();
            }
        } else {
            // Reached for the select icon, the third id bound to this method.
            showPopUpWindow();
        }
    }

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public interface OnSubmitListener {
        void onSubmit(String name, String code);
    }

    public void setReceiverDetail(String rName,String rMobile,String rAddress)
    {
        tvRName.setVisibility(View.VISIBLE);
        // Each receiver view is made visible and shows its value after a fixed label, inserted
        // through %s.
        tvRName.setText(String.format("收货人：%s", rName));
        tvRMobile.setVisibility(View.VISIBLE);
        tvRMobile.setText(String.format("手机号码：%s", rMobile));
        tvRAddress.setVisibility(View.VISIBLE);
        tvRAddress.setText(String.format("收货地址：%s", rAddress));
    }

    /**
     * This String overload writes to the bound title view, not the window title; a call with a
     * String argument resolves here rather than to the CharSequence version.
     */
    public void setTitle(String txt)
    {
        title.setText(txt);
    }


}
