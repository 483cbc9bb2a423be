/*
 * Builds placeholder views from layout_empty_view. An icon, a message and an action button are
 * each set up only when the caller supplies them, and the shorter overloads pass 0 or null to
 * leave parts out.
 */
package com.zenvolio.core.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.core.R;

public class EmptyViewFactory {

    public static View createEmptyView(LayoutInflater inflater, int icon, String text) {
        return createEmptyView(inflater, icon, text, null, null);
    }

    public static View createEmptyView(LayoutInflater inflater, int icon, String text, View.OnClickListener listener, String actionText) {
        // With a null parent, the root's layout attributes are not applied; the caller adds the
        // view to a container itself.
        View v = inflater.inflate(R.layout.layout_empty_view, null);
        if (icon != 0) {
            ImageView ivEmptyIcon = (ImageView) v.findViewById(R.id.ivEmptyIcon);
            ivEmptyIcon.setImageResource(icon);
            ivEmptyIcon.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(text)) {
            TextView tvEmptyText = (TextView) v.findViewById(R.id.tvEmptyText);
            tvEmptyText.setText(text);
            tvEmptyText.setVisibility(View.VISIBLE);
        }

        // The button is shown only when both a label and a listener are given, so it never appears
        // without a click handler.
        if (!TextUtils.isEmpty(actionText) && listener != null) {
            Button btnEmptyAction = (Button) v.findViewById(R.id.btnEmptyAction);
            btnEmptyAction.setText(actionText);
            btnEmptyAction.setOnClickListener(listener);
            btnEmptyAction.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public static View createEmptyView(LayoutInflater inflater, String text) {
        return createEmptyView(inflater, 0, text, null, null);
    }

}
