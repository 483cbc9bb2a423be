// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.0.x): only the members this project calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one banner page and binds the page's data to it.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
