/*
 * Wires a LockFragment's view fields and click handlers to views in an inflated layout, and can
 * undo that wiring later. The constructor looks up each view id through the ButterKnife Finder and
 * stores typed references in the fragment's fields. It also attaches debouncing click listeners
 * that forward taps to the fragment's handler methods. The binder keeps its own reference to every
 * view that got a listener, so unbind can still detach those listeners after it has nulled the
 * fragment's fields. Build one binder per inflated view hierarchy and call unbind once; a second
 * call throws.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavilor.android.R;
import com.quavilor.android.controls.view.AnimatedButtonBorder;

public class LockFragmentBinder<T extends LockFragment> implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Each clickable view is also held here, apart from the fragment's field, so unbind can still
   * reach it to remove its listener after the fragment's fields are cleared.
   */
  private android.view.View twoButtonUnlockView;

  private android.view.View twoButtonLockView;

  private android.view.View oneButtonUnlockView;

  private android.view.View wifiIconView;

  private android.view.View bluetoothIconView;

  private android.view.View shimmeringBluetoothIconView;

  private android.view.View activityHolderView;

  /**
   * Every lookup is required: the Finder throws when an id is absent or a view has the wrong
   * class, and the description string names the field or method in that error. Assignments happen
   * in order, so a throw partway through leaves the earlier fields on the target already set.
   */
  public LockFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Scratch variable, reused for each view that needs both a field and a listener.
    View view;
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", FrameLayout.class);
    target.mainLockContainer = finder.findRequiredViewAsType(source, R.id.dashboard_lock_container, "field 'mainLockContainer'", LinearLayout.class);
    target.addressLayout = finder.findRequiredViewAsType(source, R.id.address_layout, "field 'addressLayout'", LinearLayout.class);
    target.addressLabel = finder.findRequiredViewAsType(source, R.id.address_label, "field 'addressLabel'", TextView.class);
    target.twoButtonContainer = finder.findRequiredViewAsType(source, R.id.dashboard_lock_two_button_container, "field 'twoButtonContainer'", LinearLayout.class);
    target.oneButtonContainer = finder.findRequiredViewAsType(source, R.id.dashboard_lock_one_button_container, "field 'oneButtonContainer'", FrameLayout.class);
    // Click-bound views are found untyped first and cast in a separate step. That way the same
    // View instance can be kept for listener removal and passed to setOnClickListener.
    view = finder.findRequiredView(source, R.id.dashboard_lock_two_button_unlock, "field 'twoButtonUnlock' and method 'unlockClicked'");
    target.twoButtonUnlock = finder.castView(view, R.id.dashboard_lock_two_button_unlock, "field 'twoButtonUnlock'", AppCompatImageView.class);
    twoButtonUnlockView = view;
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier click is
    // still being debounced, so rapid repeat taps do not call the handler several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // The anonymous listener captures target, so the view keeps a reference to the fragment
        // until unbind removes the listener.
        target.unlockClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.dashboard_lock_two_button_lock, "field 'twoButtonLock' and method 'lockClicked'");
    target.twoButtonLock = finder.castView(view, R.id.dashboard_lock_two_button_lock, "field 'twoButtonLock'", AppCompatImageView.class);
    twoButtonLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.lockClicked();
      }
    });
    // The one-button unlock calls the same unlockClicked handler as the two-button unlock. Because
    // every lookup is required, both the one-button and two-button containers must exist in the
    // layout.
    view = finder.findRequiredView(source, R.id.dashboard_lock_one_button_unlock, "field 'oneButtonUnlock' and method 'unlockClicked'");
    target.oneButtonUnlock = finder.castView(view, R.id.dashboard_lock_one_button_unlock, "field 'oneButtonUnlock'", AppCompatImageView.class);
    oneButtonUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.unlockClicked();
      }
    });
    // Borders have no click handler, so they use the single-step typed lookup and get no reference
    // in the binder.
    target.twoButtonLockBorder = finder.findRequiredViewAsType(source, R.id.dashboard_lock_two_button_lock_border, "field 'twoButtonLockBorder'", AnimatedButtonBorder.class);
    target.twoButtonUnlockBorder = finder.findRequiredViewAsType(source, R.id.dashboard_lock_two_button_unlock_border, "field 'twoButtonUnlockBorder'", AnimatedButtonBorder.class);
    target.oneButtonUnlockBorder = finder.findRequiredViewAsType(source, R.id.dashboard_lock_one_button_unlock_border, "field 'oneButtonUnlockBorder'", AnimatedButtonBorder.class);
    view = finder.findRequiredView(source, R.id.wifi_icon_layout, "field 'wifiIcon' and method 'wifiIconClicked'");
    target.wifiIcon = finder.castView(view, R.id.wifi_icon_layout, "field 'wifiIcon'", FrameLayout.class);
    wifiIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.wifiIconClicked();
      }
    });
    target.wifiIconImage = finder.findRequiredViewAsType(source, R.id.wifi_icon, "field 'wifiIconImage'", AppCompatImageView.class);
    view = finder.findRequiredView(source, R.id.bluetooth_icon_layout, "field 'bluetoothIcon' and method 'bluetoothIconClicked'");
    target.bluetoothIcon = finder.castView(view, R.id.bluetooth_icon_layout, "field 'bluetoothIcon'", FrameLayout.class);
    bluetoothIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.bluetoothIconClicked();
      }
    });
    // Taps on the shimmering icon and on the plain bluetooth icon both go to bluetoothIconClicked.
    view = finder.findRequiredView(source, R.id.shimmering_bluetooth_icon, "field 'shimmeringBluetoothIcon' and method 'bluetoothIconClicked'");
    target.shimmeringBluetoothIcon = finder.castView(view, R.id.shimmering_bluetooth_icon, "field 'shimmeringBluetoothIcon'", ShimmerFrameLayout.class);
    shimmeringBluetoothIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.bluetoothIconClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_holder, "field 'activityHolder' and method 'activityClicked'");
    target.activityHolder = finder.castView(view, R.id.activity_holder, "field 'activityHolder'", FrameLayout.class);
    activityHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.activityClicked();
      }
    });
    // listDivider is stored as a plain View, so no cast is made and a view of any class with this
    // id is accepted.
    view = finder.findRequiredView(source, R.id.list_divider, "field 'listDivider'");
    target.listDivider = view;
    // The remaining views are display-only and have no listeners, so unbind only needs to null
    // their fields.
    target.avatarThumbnail = finder.findRequiredViewAsType(source, R.id.civAvatarThumbnail, "field 'avatarThumbnail'", AppCompatImageView.class);
    target.eventTitle = finder.findRequiredViewAsType(source, R.id.ctvEventTitle, "field 'eventTitle'", AppCompatTextView.class);
    target.eventIcon = finder.findRequiredViewAsType(source, R.id.ctvActivityIcon, "field 'eventIcon'", AppCompatImageView.class);
    target.activityIconFrame = finder.findRequiredViewAsType(source, R.id.activity_icon_frame, "field 'activityIconFrame'", FrameLayout.class);
    target.eventTime = finder.findRequiredViewAsType(source, R.id.ctvEventTime, "field 'eventTime'", AppCompatTextView.class);
    target.sleepingScreen = finder.findRequiredViewAsType(source, R.id.sleeping_screen, "field 'sleepingScreen'", LinearLayout.class);
    target.sleepingWakeTimeTextView = finder.findRequiredViewAsType(source, R.id.wake_time, "field 'sleepingWakeTimeTextView'", AppCompatTextView.class);
    target.sleepingCancelButton = finder.findRequiredViewAsType(source, R.id.cancel_button, "field 'sleepingCancelButton'", AppCompatButton.class);
    target.connectionGroup = finder.findRequiredViewAsType(source, R.id.connecting_group, "field 'connectionGroup'", LinearLayout.class);
    target.mInvalidLayout = finder.findRequiredViewAsType(source, R.id.invalid_layout, "field 'mInvalidLayout'", FrameLayout.class);
    target.mInvalidTextView = finder.findRequiredViewAsType(source, R.id.invalid_text_view, "field 'mInvalidTextView'", AppCompatTextView.class);
    target.mConnectingMessage = finder.findRequiredViewAsType(source, R.id.connecting_message, "field 'mConnectingMessage'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Fails fast on a second unbind instead of dereferencing the view fields that the first call
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the fragment's references to the bound views; the fragment object itself may live on
    // after this.
    target.rootView = null;
    target.mainLockContainer = null;
    target.addressLayout = null;
    target.addressLabel = null;
    target.twoButtonContainer = null;
    target.oneButtonContainer = null;
    target.twoButtonUnlock = null;
    target.twoButtonLock = null;
    target.oneButtonUnlock = null;
    target.twoButtonLockBorder = null;
    target.twoButtonUnlockBorder = null;
    target.oneButtonUnlockBorder = null;
    target.wifiIcon = null;
    target.wifiIconImage = null;
    target.bluetoothIcon = null;
    target.shimmeringBluetoothIcon = null;
    target.activityHolder = null;
    target.listDivider = null;
    target.avatarThumbnail = null;
    target.eventTitle = null;
    target.eventIcon = null;
    target.activityIconFrame = null;
    target.eventTime = null;
    target.sleepingScreen = null;
    target.sleepingWakeTimeTextView = null;
    target.sleepingCancelButton = null;
    target.connectionGroup = null;
    target.mInvalidLayout = null;
    target.mInvalidTextView = null;
    target.mConnectingMessage = null;

    // Removing each listener releases the view's hold on the captured fragment. These binder-held
    // references are the only route to the views here, because the fragment's fields were nulled
    // just above.
    twoButtonUnlockView.setOnClickListener(null);
    twoButtonUnlockView = null;
    twoButtonLockView.setOnClickListener(null);
    twoButtonLockView = null;
    oneButtonUnlockView.setOnClickListener(null);
    oneButtonUnlockView = null;
    wifiIconView.setOnClickListener(null);
    wifiIconView = null;
    bluetoothIconView.setOnClickListener(null);
    bluetoothIconView = null;
    shimmeringBluetoothIconView.setOnClickListener(null);
    shimmeringBluetoothIconView = null;
    activityHolderView.setOnClickListener(null);
    activityHolderView = null;

    // Set last, so any later unbind call hits the null check at the top.
    this.target = null;
  }
}
