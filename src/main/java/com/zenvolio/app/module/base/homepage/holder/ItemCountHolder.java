/*
 * Holds the views of a row with four count entries (online time, browse count, sale count and one
 * other count), each as a container view plus its text. No binding is done here, so callers fill
 * the texts and show or hide the containers.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.app3023.R;

public class ItemCountHolder extends RecyclerView.ViewHolder{

    public View rootView;
    public final View onlineTimeView;
    public final View browseCountView;
    public final View saleCountView;
    public final View otherCountView;

    public final TextView onlineTimeText;
    public final TextView browseCountText;
    public final TextView saleCountText;
    public final TextView otherCountText;

    public ItemCountHolder(View itemView){
        super(itemView);
        // rootView is looked up by id inside the item view rather than being itemView itself.
        rootView = itemView.findViewById(R.id.item_rootView);
        onlineTimeView = itemView.findViewById(R.id.onlineTime);
        browseCountView = itemView.findViewById(R.id.browseCount);
        saleCountView = itemView.findViewById(R.id.saleCount);
        otherCountView = itemView.findViewById(R.id.otherCount);

        onlineTimeText = (TextView) itemView.findViewById(R.id.onlineTimeTxt);
        browseCountText = (TextView) itemView.findViewById(R.id.browseCountTxt);
        saleCountText = (TextView) itemView.findViewById(R.id.saleCountTxt);
        otherCountText = (TextView) itemView.findViewById(R.id.otherCountTxt);
    }

}
