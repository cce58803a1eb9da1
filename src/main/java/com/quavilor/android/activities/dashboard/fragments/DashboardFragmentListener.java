package com.quavilor.android.activities.dashboard.fragments;

import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Lock;

/**
 * Dashboard fragments receive lock and activity events through this. Both fragments here return
 * their class name from getFragmentName.
 */
public interface DashboardFragmentListener {

    public void onLockSelected(Lock lock);

    public void onActivityChanged(Activity activity, boolean inBackground);

    public void onLockRefreshed(Lock lock);

    /**
     * Gets the string identifier of the fragment
     * @return Name for the fragment.
     */
    public String getFragmentName();
}
