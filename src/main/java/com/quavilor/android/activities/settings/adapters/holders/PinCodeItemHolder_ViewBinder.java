/*
 * Hands a PinCodeItemHolder to PinCodeItemHolderUnbinder, which assigns the holder's view fields
 * and is returned as the handle that later clears them.
 */
package com.quavilor.android.activities.settings.adapters.holders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PinCodeItemHolder_ViewBinder implements ViewBinder<PinCodeItemHolder> {
  @Override
  public Unbinder bind(final Finder finder, final PinCodeItemHolder target, Object source) {
    return new PinCodeItemHolderUnbinder<>(target, finder, source);
  }
}
