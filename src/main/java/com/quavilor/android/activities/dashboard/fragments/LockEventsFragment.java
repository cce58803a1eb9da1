/*
 * Lists the events of the lock selected on the dashboard, with swipe-to-refresh and an empty view
 * when there are none. Events come from two sources, and each replaces the whole list: a
 * background read of the lock's stored recent activity, and a network fetch that also saves the
 * result and reports its first event to the host. The host must be a DashboardActivity, because
 * the lock is read from it on attach. While resumed, the fragment registers with the host so that
 * lock selections and activity changes arrive through onLockSelected and onActivityChanged.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.dashboard.adapters.ActivityAdapter;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.controls.view.QuavilorRecyclerView;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockEventsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DashboardFragmentListener {

    @BindView(R.id.lockEventsRecycler) QuavilorRecyclerView lockEventsRecycler;
    @BindView(R.id.empty_scroll_view) ScrollView emptyScrollView;
    @BindView(R.id.srlLockEvents) SwipeRefreshLayout swipeRefresh;

    /**
     * Created in setupViews. Each load hands it a whole list, while onActivityChanged inserts
     * single rows.
     */
    private ActivityAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Lock whose events are shown. It is set on attach and replaced by onLockSelected, and both
     * async loads compare against it to drop stale results.
     */
    private Lock lock;
    /**
     * List currently shown by the adapter. Loads swap in a new list object, and
     * loadLocalActivities relies on that reference change to detect a newer fetch.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Null when the host does not implement ActivitySelectionListener; in that case the first
     * fetched event is not reported to anyone.
     */
    private ActivitySelectionListener listener;


    /**
     * Implemented by the host to learn which event to select after a successful fetch.
     */
    public interface ActivitySelectionListener {
        void onActivitySelected(Activity activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_events_fragment, container, false);
        ButterKnife.bind(this, view);

        FragmentActivity activity = getActivity();
        if (activity instanceof ActivitySelectionListener) {
            listener = (ActivitySelectionListener) activity;
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Stored events are shown first, and they are refreshed from the server only when a network is
     * connected. With no lock, nothing is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lock!=null) {
            loadLocalActivities();
            if (BluetoothSupport.isNetworkConnected()) {
                fetchActivities();
            }
        }
        ((DashboardActivity) getActivity()).registerFragment(this);
    }

    /**
     * The lock is read here, before any view exists, so onResume already has it; the cast requires
     * a DashboardActivity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DashboardActivity activity = (DashboardActivity) getActivity();
        lock = activity.getSelectedLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((DashboardActivity) getActivity()).unregisterFragment(this);
    }

    // -----------------------------------------------------------
    // region: Views setup

    private void setupViews() {
        // All three run from onViewCreated, before onResume can start a load that uses the adapter
        // and the refresh indicator.
        setupSwipeRefresh();
        setupRecyclerView();
        setupAdapter();
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        lockEventsRecycler.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        lockEventsRecycler.setItemAnimator(itemAnimator);
        // The recycler is given the empty view, and updateEmptyState also sets both visibilities
        // directly after each load.
        lockEventsRecycler.setEmptyView(emptyScrollView);
    }

    private void setupAdapter() {
        adapter = new ActivityAdapter();
        lockEventsRecycler.setAdapter(adapter);
    }

    // region: Views setup
    // -----------------------------------------------------------
    // region: Data load

    private void loadLocalActivities() {
        // The database read runs off the main thread. The list, adapter and empty view are touched
        // only on the UI thread, and not at all when the host is gone or finishing. A read that
        // ends after another lock was selected or the list was replaced (by a fetch) is dropped.
        final Lock readLock = lock;
        // Captured for the identity check below. Example: resume starts the read, and the fetch
        // returns first and sets a new list. When the read then finishes, it sees activities !=
        // listBefore and returns without changing anything.
        final List<Activity> listBefore = activities;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread with the lock captured at call time, not with the
                // field.
                final List<Activity> recent = readLock.getRecentActivity();
                final FragmentActivity activity = getActivity();
                // Without a live host there is no UI thread to post to, so the result is dropped.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lock != readLock || activities != listBefore) {
                                return;
                            }
                            activities = recent;
                            adapter.setActivities(activities);
                            updateEmptyState();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Requests the current lock's events and shows the refresh indicator until a response or a
     * failure arrives.
     */
    private void fetchActivities() {
        QuavilorClient client = QuavilorApplication.getClient();
        // With no client, lock or id, no request is made and a swipe's refresh indicator is
        // stopped.
        if (client == null || lock==null) {
            setRefreshing(false);
            return;
        }
        // The id is captured so the callback can tell whether another lock was selected while the
        // request was in flight.
        final String id = lock.getId();
        if (id == null) {
            setRefreshing(false);
            return;
        }
        setRefreshing(true);
        Call<List<Activity>> call = client.getActivities(id);
        call.enqueue(new Callback<List<Activity>>() {
            @Override
            public void onResponse(Call<List<Activity>> call, Response<List<Activity>> response) {
                // The indicator is stopped before any other check, so it also stops for stale or
                // unsuccessful responses.
                setRefreshing(false);
                if (response.isSuccessful()) {
                    // Example: the request was for lock "A", then lock "B" is picked. When the
                    // response for "A" arrives the ids differ, so the list stays as it was loaded
                    // for "B".
                    if (lock == null || !lock.getId().equals(id)) {
                        return;
                    }
                    activities = response.body();
                    // The result is stored through DatabaseSync; the save is asynchronous and does
                    // not delay showing the list.
                    DatabaseSync.saveActivitiesAsync(activities);
                    adapter.setActivities(activities);
                    updateEmptyState();
                    // After a non-empty fetch, the entry at index 0 is reported to the host as the
                    // selected event.
                    if (activities.size() > 0) {
                        if (listener != null) {
                            listener.onActivitySelected(activities.get(0));
                        }
                    }
                } else {
                    // Unsuccessful status codes go to the session-expiry check along with the host
                    // activity, and the list is left unchanged.
                    ClientUtils.checkUserSessionExpired(getActivity(), response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Activity>> call, Throwable t) {
                // Network or parsing failures only stop the indicator; the list already shown
                // stays in place.
                setRefreshing(false);
            }
        });
    }

    // region: Data load
    // -----------------------------------------------------------
    // region: State management

    private void updateEmptyState() {
        // Based on the list size, either the recycler or the empty view is shown, never both.
        if (activities.size() > 0) {
            lockEventsRecycler.setVisibility(View.VISIBLE);
            emptyScrollView.setVisibility(View.GONE);
        } else {
            lockEventsRecycler.setVisibility(View.GONE);
            emptyScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void setRefreshing(final boolean refreshing) {
        // Queues the change on the UI thread, whichever thread calls this method.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refreshing);
            }
        });
    }

    // region: State management
    // -----------------------------------------------------------
    // region: Listener implementations

    @Override
    public void onRefresh() {
        // A swipe triggers a new fetch. When no request can be made, fetchActivities clears the
        // indicator itself.
        fetchActivities();
    }

    @Override
    public void onLockSelected(Lock lock) {
        // Selecting the lock that is already shown does nothing, so repeated selections cause no
        // reload.
        if (lock != null && this.lock != null && lock.getId().equals(this.lock.getId())) {
            return;
        }
        this.lock = lock;
        loadLocalActivities();
        if (BluetoothSupport.isNetworkConnected()) {
            fetchActivities();
        }
    }

    @Override
    public void onLockRefreshed(Lock refreshedLock) {
    }

    /**
     * Adds one event at the top of the list unless it matches the current head entry. Only index 0
     * is compared, and an event with a null id is always added.
     */
    @Override
    public void onActivityChanged(final Activity activity, boolean remotely) {
        if (activity.getId()!=null && activities.size() > 0) {
            if (activity.getId().equals(activities.get(0).getId())) {
                return;
            }
        }
        // The list is changed here and the adapter is changed on the UI thread. Both insert at
        // index 0 so their positions match, and the view then scrolls to show the new row.
        activities.add(0, activity);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.insertActivity(0, activity);
                layoutManager.scrollToPosition(0);
            }
        });
    }

    @Override
    public String getFragmentName() {
        // Uses the simple class name as this fragment's identifier.
        return LockEventsFragment.class.getSimpleName();
    }

    // region: Listener implementations
    // -----------------------------------------------------------

}
