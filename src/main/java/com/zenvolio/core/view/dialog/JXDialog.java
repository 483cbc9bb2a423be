/*
 * A plain Dialog holding only a ListView of the given reports, built in the constructor, so the
 * item listener can be set before show.
 */
package com.zenvolio.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvolio.core.bean.JXBeanData;

import java.util.List;

/**
 * The list of view reports of a live room.
 */
public class JXDialog extends Dialog {

    private final ListView listView;

    public JXDialog(Context context, List<JXBeanData.ViewReport> reports) {
        super(context);
        listView = new ListView(context);
        // simple_list_item_1 shows each report's toString() as one line of text.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, reports));
        setContentView(listView);
        // A tap outside the list closes the dialog.
        setCanceledOnTouchOutside(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
