/*
 * Connects the permission diagnostics screen's views to a SupportPermissionDiagnostics target and
 * sends clicks on four layouts to its handler methods. The constructor looks up each required view
 * by id, stores the toolbar, the three feature text views and the permissions layout in target
 * fields, and attaches debouncing click listeners. The four clicked views are also kept in private
 * fields so that unbind can detach their listeners. unbind is meant to run once after
 * construction; a second call finds the target cleared and throws.
 */
package com.quavilor.android.activities.support;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class PermissionDiagnosticsBinding<T extends SupportPermissionDiagnostics> implements Unbinder {
  /**
   * Held until unbind. Setting it to null marks the binding as cleared and makes any later unbind
   * throw.
   */
  protected T target;

  /**
   * These are kept only so unbind can remove the listeners added in the constructor. The target
   * has no fields for the three feature layouts.
   */
  private View permissionsLayoutView;
  private View bluetoothFeatureView;
  private View internetFeatureView;
  private View locationFeatureView;

  public PermissionDiagnosticsBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bluetoothFeatureTextView = finder.findRequiredViewAsType(source, R.id.bluetooth_feature_enabled_text_view, "field 'bluetoothFeatureTextView'", AppCompatTextView.class);
    target.internetFeatureTextView = finder.findRequiredViewAsType(source, R.id.internet_feature_enabled_text_view, "field 'internetFeatureTextView'", AppCompatTextView.class);
    target.locationFeatureTextView = finder.findRequiredViewAsType(source, R.id.location_feature_enabled_text_view, "field 'locationFeatureTextView'", AppCompatTextView.class);
    View view;
    // The permissions layout is both a target field and a click source. It is found once as a
    // plain View, cast for the field, and the same instance then gets the listener.
    view = finder.findRequiredView(source, R.id.permissions_layout, "field 'permissionsLayout' and method 'permissionFieldClicked'");
    target.permissionsLayout = finder.castView(view, R.id.permissions_layout, "field 'permissionsLayout'", LinearLayout.class);
    permissionsLayoutView = view;
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier debounced
    // click is still pending, so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.permissionFieldClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.bluetooth_feature_layout, "method 'bluetoothFeatureClicked'");
    bluetoothFeatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bluetoothFeatureClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.internet_feature_layout, "method 'internetFeatureClicked'");
    internetFeatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.internetFeatureClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.location_feature_layout, "method 'locationFeatureClicked'");
    locationFeatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.locationFeatureClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of this method, so this check turns a repeated unbind into
    // an IllegalStateException instead of a NullPointerException on the view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.bluetoothFeatureTextView = null;
    target.internetFeatureTextView = null;
    target.locationFeatureTextView = null;
    target.permissionsLayout = null;

    // Each listener is detached before its view reference is dropped. The anonymous listeners hold
    // the captured target, so clearing this.target alone would leave them able to call it.
    permissionsLayoutView.setOnClickListener(null);
    permissionsLayoutView = null;
    bluetoothFeatureView.setOnClickListener(null);
    bluetoothFeatureView = null;
    internetFeatureView.setOnClickListener(null);
    internetFeatureView = null;
    locationFeatureView.setOnClickListener(null);
    locationFeatureView = null;

    this.target = null;
  }
}
