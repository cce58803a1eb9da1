/*
 * Attaches debouncing click listeners that send taps on the create-account, login and
 * compatibility-check views to WelcomeActivity's handlers. No view fields of the target are
 * assigned. Each clicked view is stored so unbind can detach its listener, and the target is
 * nulled so a second unbind throws IllegalStateException. A layout missing any of the three ids
 * fails at construction through the required lookup.
 */
package com.quavilor.android.activities.welcome;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class WelcomeActivityBinding<T extends WelcomeActivity> implements Unbinder {
  protected T target;

  private View createAccountButtonView;
  private View loginButtonView;
  private View checkCompatibilityButtonView;

  public WelcomeActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.create_account_button, "method 'createAccountClicked'");
    createAccountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createAccountClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.login_button, "method 'loginClicked'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.check_compatibility_layout, "method 'checkCompatibilityClicked'");
    checkCompatibilityButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkCompatibilityClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the field directly. The first unbind nulls it, so a repeated call throws here before
    // touching the already-cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    createAccountButtonView.setOnClickListener(null);
    createAccountButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    checkCompatibilityButtonView.setOnClickListener(null);
    checkCompatibilityButtonView = null;

    target = null;
  }
}
