/*
 * Lists the keys of the selected lock, grouped into owner, admin, guest and PIN code sections, and
 * offers invite and PIN code buttons to owners and admins. The list is first built from the local
 * lock, then replaced by the server's copy when BluetoothStatus.canSyncWithServer() allows a
 * fetch. A swipe triggers the same fetch. Lock changes from DashboardActivity arrive through
 * onLockSelected while the fragment is registered between onResume and onPause. Tapping a user row
 * opens either the PIN code editor or the key screen.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.dashboard.adapters.UserKeyAdapter;
import com.quavilor.android.activities.dashboard.adapters.items.UserKeyItem;
import com.quavilor.android.activities.invite.ContactListActivity;
import com.quavilor.android.activities.key.LockKeyActivity;
import com.quavilor.android.activities.pin.AddPinCodeActivity;
import com.quavilor.android.activities.pin.EditPinCodeActivity;
import com.quavilor.android.bluetooth.core.BluetoothStatus;
import com.quavilor.android.controls.view.QuavilorRecyclerView;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.ItemClickTouchListener;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the swipe-refresh listener and as the dashboard's fragment listener, and
 * onRefresh simply reuses fetchLockFromServer.
 */
public class UsersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DashboardFragmentListener {

    @BindView(R.id.users_recycler_view)
    QuavilorRecyclerView usersRecycler;

    @BindView(R.id.add_user_button)
    FloatingActionButton addUserButton;
    @BindView(R.id.add_pin_code)
    FloatingActionButton addPinCodeButton;

    @BindView(R.id.users_swipe_layout)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Taken from DashboardActivity in onAttach. It may be replaced by onLockSelected, or lazily by
     * addUserClicked.
     */
    private Lock lock;
    /**
     * Holds the rows last given to the adapter, headers included, and is indexed by tap position.
     * Each build assigns a new list rather than clearing this one.
     */
    private List<UserKeyItem> items = new ArrayList<>();
    private UserKeyAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be a DashboardActivity.
        lock = ((DashboardActivity) getActivity()).getSelectedLock();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.users_fragment_layout,
                container,
                false
        );

        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife has bound the views, and before onStart's reloadUsers, which
        // needs the adapter that setupAdapter creates.
        setupSwipeRefresh();
        setupRecycler();
        setupAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a lock, buttons and list keep their inflated state and nothing is fetched.
        if (lock != null) {
            updateAddUserButton();
            updatePinCodeButton();
            reloadUsers();
            // The local list is shown first, and the server copy replaces it only if syncing is
            // allowed.
            if (BluetoothStatus.canSyncWithServer()) {
                fetchLockFromServer();
            }
        }
    }

    /**
     * Registers with DashboardActivity. This is paired with unregisterFragment in onPause().
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).registerFragment(this);
    }

    @Override
    public void onPause() {
        // Here super.onPause() runs before unregistering.
        super.onPause();
        ((DashboardActivity) getActivity()).unregisterFragment(this);
    }

    @OnClick(R.id.add_user_button)
    public void addUserClicked() {
        // Falls back to Lock.getSelectedLock() and keeps the result. If that is also null, the
        // click is ignored.
        if (lock == null) {
            lock = Lock.getSelectedLock();
            if (lock == null) {
                return;
            }
        }
        Intent contactListIntent = new Intent(getActivity(), ContactListActivity.class);
        contactListIntent.putExtra("lock_id", lock.getId());
        startActivity(contactListIntent);
    }

    @OnClick(R.id.add_pin_code)
    public void addPinCodeClicked() {
        // Unlike the invite button there is no fallback lookup, and a missing lock shows a generic
        // error toast instead.
        Intent intent = new Intent(getActivity(), AddPinCodeActivity.class);
        if (lock != null) {
            intent.putExtra("lock_id", lock.getId());
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateAddUserButton() {
        // Looks up the current session user's key on this lock. The button is visible only for an
        // owner or admin key, and a missing key hides it.
        Key key = lock.getKeyForUser(SessionManager.getUserUuid());
        if (key != null && key.isOwnerOrAdmin()) {
            addUserButton.setVisibility(View.VISIBLE);
        } else {
            addUserButton.setVisibility(View.GONE);
        }
    }

    private void updatePinCodeButton() {
        Key key = lock.getKeyForUser(SessionManager.getUserUuid());
        // Same role rule as the invite button, plus the lock must have PIN codes enabled.
        if (key != null && key.isOwnerOrAdmin() && lock.isPinCodeEnabled()) {
            addPinCodeButton.setVisibility(View.VISIBLE);
        } else {
            addPinCodeButton.setVisibility(View.GONE);
        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
    }

    private void setupRecycler() {
        usersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        usersRecycler.setItemAnimator(itemAnimator);

        // Header rows fail isUserItem and are ignored. PIN code keys open EditPinCodeActivity with
        // both key and lock ids, while other keys open LockKeyActivity with the key id only.
        usersRecycler.addOnItemTouchListener(new ItemClickTouchListener(
                getActivity(),
                new ItemClickTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        UserKeyItem item = items.get(position);
                        if (item != null && item.isUserItem()) {
                            if (item.getKey().isPinCode()) {
                                Intent intent = new Intent(getActivity(), EditPinCodeActivity.class);
                                intent.putExtra("key_id", item.getKey().getId());
                                intent.putExtra("lock_id", lock.getId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), LockKeyActivity.class);
                                intent.putExtra("key_id", item.getKey().getId());
                                startActivity(intent);
                            }
                        }
                    }
                }
        ));
    }

    private void setupAdapter() {
        adapter = new UserKeyAdapter();
        usersRecycler.setAdapter(adapter);
    }

    /**
     * Posting through the view lets network callbacks call this. The spinner changes on a later
     * pass of the view's message loop, not at once.
     */
    public void setRefreshing(final boolean isRefreshing) {
        // Makes sure this is run on the UI thread
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(isRefreshing);
            }
        });
    }

    // region Data
    private void reloadUsers() {
        // Rebuilds from the locally held lock without any network call.
        buildUserList(lock);
    }

    private void fetchLockFromServer() {
        QuavilorClient client = QuavilorApplication.getClient();
        // Without a client or a lock, nothing is fetched and a swipe's spinner is stopped.
        if (client == null || lock == null) {
            // Stops a spinner that a swipe may have started, since no request will end it.
            setRefreshing(false);
            return;
        }

        // The spinner stays on until onResponse or onFailure turns it off.
        setRefreshing(true);

        // Captured so the response can be matched to the lock it was requested for.
        final String lockId = lock.getId();
        client
                .getLock(lockId)
                .enqueue(new Callback<Lock>() {
                    @Override
                    public void onResponse(Call<Lock> call, Response<Lock> response) {
                        setRefreshing(false);
                        // Rebuilds the list only on success and while isAdded() holds. Otherwise the
                        // status code is passed to the session-expiry check.
                        if (response.isSuccessful() && isAdded()) {
                            // Drops stale responses. For example, if lock A is fetched, then B is
                            // selected before A's reply arrives, A's reply is ignored and B's list
                            // stays.
                            if (!lockId.equals(UsersFragment.this.lock.getId())) {
                                return;
                            }
                            Lock lockFromServer = response.body();
                            buildUserList(lockFromServer);
                        } else {
                            // The return value is unused, so an error status shows no toast here.
                            ClientUtils.checkUserSessionExpired(
                                    getActivity(),
                                    response.code()
                            );
                        }
                    }

                    @Override
                    public void onFailure(Call<Lock> call, Throwable t) {
                        // On failure only the spinner is stopped, and the list keeps whatever was
                        // last built.
                        setRefreshing(false);
                    }
                });
    }

    /**
     * Keeps keys that have a user and are either visible or belong to the session user. PIN code
     * keys go to their own section whatever their role, and a role other than the three cases adds
     * nothing. For example, one owner, two guests and one PIN code yield seven rows: Owner header,
     * owner, Guests header, two guests, PIN codes header, PIN code. There is no Admins header
     * because that section is empty.
     */
    private void buildUserList(Lock fromLock) {
        String currentUserUuid = SessionManager.getUserUuid();
        List<UserKeyItem> ownerItems = new ArrayList<>();
        List<UserKeyItem> adminItems = new ArrayList<>();
        List<UserKeyItem> guestsItems = new ArrayList<>();
        List<UserKeyItem> pinCodeItems = new ArrayList<>();
        for (final Key key : fromLock.getKeys()) {
            final User user = key.getUser();
            // The session user's own key is listed even when marked not visible.
            if (user != null && (key.getVisible() || (currentUserUuid != null &&
                    currentUserUuid.equals(user.getId())))) {
                if (key.isPinCode()) {
                    pinCodeItems.add(new UserKeyItem(user, key));
                } else {
                    switch (key.getRole()) {
                        case OWNER:
                            ownerItems.add(new UserKeyItem(user, key));
                            break;
                        case ADMIN:
                            adminItems.add(new UserKeyItem(user, key));
                            break;
                        case GUEST:
                            guestsItems.add(new UserKeyItem(user, key));
                            break;
                    }
                }
            }
        }

        // A fresh list replaces the reference instead of mutating the one the adapter already
        // holds.
        items = new ArrayList<>();
        // Sections are added in a fixed order, owner, admins, guests, then PIN codes, and each
        // gets a header only when it has entries.
        if (!ownerItems.isEmpty()) {
            items.add(new UserKeyItem(getString(R.string.dashboard_users_owner_title)));
            for (UserKeyItem item : ownerItems) {
                items.add(item);
            }
        }
        if (!adminItems.isEmpty()) {
            items.add(new UserKeyItem(getString(R.string.dashboard_users_admins_title)));
            for (UserKeyItem item : adminItems) {
                items.add(item);
            }
        }
        if (!guestsItems.isEmpty()) {
            items.add(new UserKeyItem(getString(R.string.dashboard_users_guests_title)));
            for (UserKeyItem item : guestsItems) {
                items.add(item);
            }
        }
        if (!pinCodeItems.isEmpty()) {
            items.add(new UserKeyItem(getString(R.string.dashboard_users_pin_codes_title)));
            for (UserKeyItem item : pinCodeItems) {
                items.add(item);
            }
        }
        // The click handler reads the same list object passed here, so positions line up with the
        // adapter's rows.
        adapter.setItems(items);
    }
    // endregion

    // region SwipeRefreshLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        fetchLockFromServer();
    }
    // endregion

    // region DashboardFragmentListener
    @Override
    public void onLockSelected(final Lock lock) {
        // Re-selecting the lock already shown is ignored, avoiding a rebuild and a server fetch.
        if (lock != null && this.lock != null && lock.getId().equals(this.lock.getId())) {
            return;
        }
        // The selected lock must be non-null, because the button updates below dereference it.
        this.lock = lock;
        updateAddUserButton();
        updatePinCodeButton();
        reloadUsers();

        if (BluetoothStatus.canSyncWithServer()) {
            fetchLockFromServer();
        }
    }

    @Override
    public void onLockRefreshed(Lock lock) {

    }

    @Override
    public String getFragmentName() {
        // A fixed name for this fragment.
        return "UsersFragment";
    }
    // endregion

    @Override
    public void onActivityChanged(Activity activity, boolean inBackground) {
    }
}
