/*
 * Wires a BridgeActivity's toolbar and its Wi-Fi signal, Bluetooth signal, network and
 * last-connected text views into the activity's fields, and routes taps on the restart and un-pair
 * buttons to the activity's handlers. Every lookup goes through the Finder, so a missing or
 * mistyped view fails while the constructor runs. unbind() reverses this: it nulls the activity
 * fields, detaches both listeners and drops the target, so it can run once per binding.
 */
package com.quavilor.android.activities.settings;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class BridgeActivityViewBinder<T extends BridgeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can detach the listener, which captures the target.
   */
  private View restartBridgeButton;

  private View unPairBridgeButton;

  public BridgeActivityViewBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.wifiSignalStrengthTextView = finder.findRequiredViewAsType(source, R.id.bridge_wifi_signal_strength_text_view, "field 'wifiSignalStrengthTextView'", AppCompatTextView.class);
    target.bluetoothSignalStrengthTextView = finder.findRequiredViewAsType(source, R.id.bridge_bluetooth_signal_strength_text_view, "field 'bluetoothSignalStrengthTextView'", AppCompatTextView.class);
    target.mNetworkTextView = finder.findRequiredViewAsType(source, R.id.bridge_network_text_view, "field 'mNetworkTextView'", AppCompatTextView.class);
    target.mLastConnectedTextView = finder.findRequiredViewAsType(source, R.id.bridge_last_connected_text_view, "field 'mLastConnectedTextView'", AppCompatTextView.class);
    view = finder.findRequiredView(source, R.id.restart_bridge_button, "method 'restartBridgeClicked'");
    restartBridgeButton = view;
    // The debouncing listener ignores a repeat tap that arrives before the main thread re-enables
    // clicks, so a quick double tap calls restartBridgeClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.restartBridgeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.un_pair_bridge_button, "method 'unPairClicked'");
    unPairBridgeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.unPairClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.wifiSignalStrengthTextView = null;
    target.bluetoothSignalStrengthTextView = null;
    target.mNetworkTextView = null;
    target.mLastConnectedTextView = null;

    restartBridgeButton.setOnClickListener(null);
    restartBridgeButton = null;
    unPairBridgeButton.setOnClickListener(null);
    unPairBridgeButton = null;

    this.target = null;
  }
}
