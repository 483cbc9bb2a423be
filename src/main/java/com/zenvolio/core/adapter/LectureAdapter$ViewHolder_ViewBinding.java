/*
 * Assigns the lecture row's text view to LectureAdapter.ViewHolder when built. unbind clears it
 * together with the holder reference and can run only once.
 */
package com.zenvolio.core.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LectureAdapter$ViewHolder_ViewBinding<T extends LectureAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public LectureAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws an exception naming tvLecture if the view is missing or is not a TextView.
    target.tvLecture = Utils.findRequiredViewAsType(source, com.zenvolio.core.ResourceIds.Id.tv_lecture, "field 'tvLecture'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLecture = null;

    this.target = null;
  }
}
