/*
 * Looks up twelve views of DashboardActivity once, in the constructor, and writes them into the
 * activity's fields. unbind sets those same fields to null and forgets the activity, so an
 * unbinder can clear its bindings only once. Each field the constructor sets must also be nulled
 * in unbind, or the activity keeps that view after unbinding.
 */
package com.quavilor.android.activities.dashboard;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;
import com.quavilor.android.controls.view.QuavilorViewPager;

/**
 * Binds the drawer, pager and navigation header views of DashboardActivity and clears them in
 * unbind. The header click is set in code, so nothing is bound to a method here.
 */
public class DashboardActivityUnbinder<T extends DashboardActivity> implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  protected T target;

  public DashboardActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.bottomMenuRecyclerView = finder.findRequiredViewAsType(source, R.id.bottom_menu_recycler_view, "field 'bottomMenuRecyclerView'", RecyclerView.class);
    target.drawer = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.menuRecyclerView = finder.findRequiredViewAsType(source, R.id.menu_recycler_view, "field 'menuRecyclerView'", RecyclerView.class);
    target.menuSwipeRefresh = finder.findRequiredViewAsType(source, R.id.menu_swipe, "field 'menuSwipeRefresh'", SwipeRefreshLayout.class);
    target.navigationAvatar = finder.findRequiredViewAsType(source, R.id.nav_header_avatar, "field 'navigationAvatar'", ImageView.class);
    target.navigationEmail = finder.findRequiredViewAsType(source, R.id.nav_header_email, "field 'navigationEmail'", TextView.class);
    // Bound as a plain View with no cast, because only its click is used.
    target.navigationHeader = finder.findRequiredView(source, R.id.nav_header_layout, "field 'navigationHeader'");
    target.navigationUsername = finder.findRequiredViewAsType(source, R.id.nav_header_username, "field 'navigationUsername'", TextView.class);
    target.navigationView = finder.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", QuavilorViewPager.class);
  }

  @Override
  public void unbind() {
    // The local copy is read once, so the fields below are cleared on the same target that was
    // checked.
    T target = this.target;
    // Calling unbind twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomMenuRecyclerView = null;
    target.drawer = null;
    target.menuRecyclerView = null;
    target.menuSwipeRefresh = null;
    target.navigationAvatar = null;
    target.navigationEmail = null;
    target.navigationHeader = null;
    target.navigationUsername = null;
    target.navigationView = null;
    target.tabLayout = null;
    target.toolbar = null;
    target.viewPager = null;

    // Dropping the reference makes this unbinder single-use.
    this.target = null;
  }
}
