/*
 * Wires the support screen's views and click handlers into a SupportActivity, and can undo that
 * once. The constructor finds the toolbar and version label and writes them into the activity's
 * fields. It then finds eight buttons, keeps each in a private field, and attaches a debouncing
 * listener to each that forwards a tap to the matching activity method. unbind nulls the activity
 * fields, detaches every listener and drops the target; calling it a second time throws.
 */
package com.quavilor.android.activities.support;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SupportActivityUnbinder<T extends SupportActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value means unbind has already run.
   */
  protected T target;

  /**
   * The buttons are kept here only so unbind can remove the listeners it attached; the activity
   * itself holds no reference to them.
   */
  private View watchInstallationVideoButton;
  private View visitHelpCenterButton;
  private View sendEmailButton;
  private View changeWifiButton;
  private View clearWifiButton;
  private View rearmSenseButton;
  private View managePermissionsButton;
  private View diagnosticsButton;

  /**
   * target is final so the anonymous listeners can capture it; through them each button keeps the
   * activity reachable until unbind detaches them.
   */
  public SupportActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not in source or the view is not a Toolbar, so a
    // layout missing a view stops binding here instead of leaving a null field.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.versionTextView = finder.findRequiredViewAsType(source, R.id.version_text_view, "field 'versionTextView'", AppCompatTextView.class);
    // The description string names the handler, so a missing button gives an error that points at
    // watchInstallationVideoClicked rather than at a field.
    view = finder.findRequiredView(source, R.id.watch_installation_video_button, "method 'watchInstallationVideoClicked'");
    watchInstallationVideoButton = view;
    // DebouncingOnClickListener ignores a second tap that arrives while the first is still being
    // dispatched, so a quick double tap calls the handler once.
    watchInstallationVideoButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.watchInstallationVideoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.visit_help_center_button, "method 'visitHelpCenterClicked'");
    visitHelpCenterButton = view;
    visitHelpCenterButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.visitHelpCenterClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.send_email_button, "method 'sendEmailClicked'");
    sendEmailButton = view;
    sendEmailButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.sendEmailClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.change_wifi_button, "method 'changeWifiClicked'");
    changeWifiButton = view;
    changeWifiButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.changeWifiClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_wifi_button, "method 'clearWifiClicked'");
    clearWifiButton = view;
    clearWifiButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clearWifiClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.rearm_sense_button, "method 'rearmSenseClicked'");
    rearmSenseButton = view;
    rearmSenseButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.rearmSenseClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.manage_permissions_button, "method 'managePermissionsClicked'");
    managePermissionsButton = view;
    managePermissionsButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.managePermissionsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.diagnostics_button, "method 'diagnosticsClicked'");
    diagnosticsButton = view;
    diagnosticsButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.diagnosticsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Reading the field into a local and checking it first makes a second unbind fail loudly
    // instead of touching views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.versionTextView = null;

    // Each listener is cleared before its field is nulled; clearing it removes the button's path
    // back to the activity through the captured target.
    watchInstallationVideoButton.setOnClickListener(null);
    watchInstallationVideoButton = null;
    visitHelpCenterButton.setOnClickListener(null);
    visitHelpCenterButton = null;
    sendEmailButton.setOnClickListener(null);
    sendEmailButton = null;
    changeWifiButton.setOnClickListener(null);
    changeWifiButton = null;
    clearWifiButton.setOnClickListener(null);
    clearWifiButton = null;
    rearmSenseButton.setOnClickListener(null);
    rearmSenseButton = null;
    managePermissionsButton.setOnClickListener(null);
    managePermissionsButton = null;
    diagnosticsButton.setOnClickListener(null);
    diagnosticsButton = null;

    // Nulling target last is what makes a repeat call hit the check at the top.
    this.target = null;
  }
}
