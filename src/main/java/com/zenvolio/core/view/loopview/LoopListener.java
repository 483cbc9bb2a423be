package com.zenvolio.core.view.loopview;

/**
 * Told which item a LoopView settled on.
 */
public interface LoopListener {
    void onItemSelect(int index);
}
