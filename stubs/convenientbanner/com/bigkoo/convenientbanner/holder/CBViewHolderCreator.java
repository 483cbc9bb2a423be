// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner 2.0.x): only the members this project calls.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes one page holder per banner page.
 */
public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
