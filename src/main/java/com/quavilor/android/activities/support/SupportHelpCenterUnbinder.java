/*
 * Binds the toolbar and WebView of a SupportHelpCenterActivity into its fields at construction.
 * unbind nulls both fields and the target, and may be called only once.
 */
package com.quavilor.android.activities.support;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SupportHelpCenterUnbinder<T extends SupportHelpCenterActivity> implements Unbinder {
  protected T target;

  public SupportHelpCenterUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After one unbind, target is null, so a second call throws here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.webView = null;

    this.target = null;
  }
}
