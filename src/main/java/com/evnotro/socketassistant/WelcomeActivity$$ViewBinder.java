/*
 * Fills WelcomeActivity's mIVEntry with the view whose id is iv_entry, through a required lookup
 * so a missing view fails at bind time, and clears the field again on unbind.
 */
package com.evnotro.socketassistant;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class WelcomeActivity$$ViewBinder<T extends com.evnotro.socketassistant.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_entry, "field 'mIVEntry'");
    target.mIVEntry = (ImageView) finder.castView(view, R.id.iv_entry, "field 'mIVEntry'");
  }

  @Override
  public void unbind(T target) {
    target.mIVEntry = null;
  }
}
