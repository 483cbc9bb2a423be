// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.0.x): only the members this project calls.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
