/*
 * Runs the main dashboard screen: a four-page tab pager (lock, events, users, settings), a
 * navigation drawer that lists the user's locks above a fixed bottom menu, and a realtime
 * subscription for the selected lock. onCreate builds the pager and drawer, onStart re-selects the
 * stored lock and asks the server for the lock list, onResume connects the subscription and
 * onPause disconnects it. selectedLock is the shared centre: selectLock persists it, pushes it to
 * every fragment registered in the fragments map, reconnects the subscription and fetches its
 * fresh state. Realtime callbacks (onActivity, onLockState, onWifiConnected and the request
 * callbacks) are routed either to all registered fragments or to the first LockFragment in the
 * map, often depending on whether that fragment holds a Bluetooth connection.
 */
package com.quavilor.android.activities.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.account.AccountEmptyActivity;
import com.quavilor.android.activities.account.EditAccountActivity;
import com.quavilor.android.activities.dashboard.adapters.DashboardMenuAdapter;
import com.quavilor.android.activities.dashboard.adapters.DashboardMenuEntry;
import com.quavilor.android.activities.dashboard.adapters.DashboardPagerAdapter;
import com.quavilor.android.activities.dashboard.fragments.DashboardFragmentListener;
import com.quavilor.android.activities.dashboard.fragments.LockEventsFragment;
import com.quavilor.android.activities.dashboard.fragments.LockFragment;
import com.quavilor.android.activities.dashboard.fragments.SettingsFragment;
import com.quavilor.android.activities.dashboard.fragments.UsersFragment;
import com.quavilor.android.activities.setup.SetupDetectActivity;
import com.quavilor.android.activities.support.SupportActivity;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.controls.view.QuavilorViewPager;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.ActivityKind;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.ItemClickTouchListener;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.WrapSizeLinearLayoutManager;
import com.quavilor.android.other.pusher.PusherCallback;
import com.quavilor.android.other.pusher.PusherWrapper;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.response.LockConnectionResponse;
import com.quavilor.android.other.response.LockStatusResponse;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.EncryptedPipeRequest;
import com.quavilor.android.retrofit.classes.PhoneRequest;
import com.quavilor.android.retrofit.classes.PhoneRequestValid;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends BaseActivity implements LockEventsFragment.ActivitySelectionListener, LockFragment.LockFragmentListener, PusherCallback {

    /**
     * Filled in by ButterKnife.bind in onCreate, so none of these views may be touched before that
     * call.
     */
    @BindView(R.id.bottom_menu_recycler_view) RecyclerView bottomMenuRecyclerView;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.menu_recycler_view) RecyclerView menuRecyclerView;
    @BindView(R.id.menu_swipe) SwipeRefreshLayout menuSwipeRefresh;
    @BindView(R.id.nav_header_avatar) ImageView navigationAvatar;
    @BindView(R.id.nav_header_email) TextView navigationEmail;
    @BindView(R.id.nav_header_layout) View navigationHeader;
    @BindView(R.id.nav_header_username) TextView navigationUsername;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.pager) QuavilorViewPager viewPager;
    /**
     * The activity itself, kept for the pull-to-refresh listener, which shows the connection error
     * against it.
     */
    private Context context;
    /**
     * Index i in locks and index i in menuEntries refer to the same lock. onLockUpdated and
     * selectDefaultLock rely on that.
     */
    private List<Lock> locks;
    /**
     * One drawer entry per lock, in the same order as locks; stays null when no current user
     * existed at setupDrawer time, and rebuildMenuEntries checks for that.
     */
    private List<DashboardMenuEntry> menuEntries;
    /**
     * Fixed entries: a separator at position 0, install at 1 and support at 2; the click listener
     * maps positions straight to this list.
     */
    private List<DashboardMenuEntry> bottomMenuEntries;
    private DashboardMenuAdapter menuAdapter;
    /**
     * Page name taken from the launch intent; selectPendingPage applies and clears it in onResume.
     */
    private String pendingPage;
    private DashboardPagerAdapter pagerAdapter;
    /**
     * True only between onResume and onPause; refreshLocks uses it to drop lock-list responses
     * that arrive while the screen is hidden.
     */
    private boolean resumed;
    /**
     * Fragments register themselves under getFragmentName, so a second fragment with the same name
     * replaces the first.
     */
    private HashMap<String, DashboardFragmentListener> fragments = new HashMap<>();
    /**
     * Realtime channel for one lock id: connected in onResume and whenever selectLock changes the
     * id, disconnected in onPause.
     */
    private PusherWrapper lockSubscription;
    /**
     * Starts from the stored selection and may stay null until selectLock receives a non-null
     * lock.
     */
    private Lock selectedLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_layout);
        // Must run before any setup method below, since they all use the bound views.
        ButterKnife.bind(this);
        context = this;
        // Read before the drawer is built so the pager title and later onStart selection start
        // from the stored lock.
        selectedLock = Lock.getSelectedLock();
        setSupportActionBar(toolbar);
        setupViewPager();
        setupDrawer();
        lockSubscription = new PusherWrapper(this);
        // Only records the requested page; switching is deferred to onResume, once the pager is
        // showing.
        handleIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-broadcasts the stored lock to the fragments on every start; a null lock returns
        // early.
        selectLock(selectedLock);
        if (BluetoothSupport.isNetworkConnected()) {
            // Posted to the view's queue so the refresh indicator and the request start after the
            // current layout pass.
            menuSwipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    menuSwipeRefresh.setRefreshing(true);
                    refreshLocks();
                }
            });
        }
        // The drawer header is refreshed on every start so changes to the current user appear when
        // the screen returns.
        User user = User.getCurrentUser();
        if (user != null) {
            showUserInfo(user);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The subscription needs a lock id, so with no selection nothing is connected until
        // selectLock supplies one.
        if (selectedLock != null) {
            lockSubscription.connect(selectedLock.getId());
        }
        // Runs after resume so a page requested by the launch intent is applied once the pager is
        // visible.
        selectPendingPage();
    }

    @Override protected void onPause() {
        super.onPause();
        resumed = false;
        // Clears the session's lock change listener and closes the realtime channel while the
        // screen is hidden.
        SessionManager.setLockChangeListener(null);
        lockSubscription.disconnect();
    }

    @Override public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keyed on the result code, not the request code: any started screen that returns 3 closes
        // the dashboard, and every other result is ignored.
        switch (resultCode) {
            case 3:
                finish();
                break;
        }
    }

    private void showRateDialog() {
        // RateThisApp criteria: the dialog becomes eligible after 7 days since install and 10
        // counted launches.
        RateThisApp.Config config = new RateThisApp.Config(7, 10);
        config.setTitle(R.string.rate_dialog_title);
        config.setMessage(R.string.rate_dialog_message);
        config.setCancelButtonText(R.string.rate_dialog_cancel);
        config.setNoButtonText(R.string.rate_dialog_negative);
        config.setYesButtonText(R.string.rate_dialog_positive);
        RateThisApp.init(config);
        // The library counts each onStart call as a launch, so every qualifying tab change also
        // advances the launch count.
        RateThisApp.onStart(this);
    }

    /**
     * Re-applies the configuration, then lets the library decide whether its criteria are met
     * before showing the dialog.
     */
    private void showRatingPrompt() {
        showRateDialog();
        RateThisApp.showRateDialogIfNeeded(this, R.style.Quavilor_Dialog_Theme);
    }

    private void setupDrawer() {
        // The toggle also hides the soft keyboard whenever the drawer opens, so an open input does
        // not cover the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                KeyboardUtils.hideKeyboard(DashboardActivity.this, navigationView);
            }
        };
        drawer.setDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState();
        setupNavigationHeader();
        User user = User.getCurrentUser();
        // Without a current user the lock menu is never built, leaving locks, menuEntries and
        // menuAdapter null.
        if (user != null) {
            setupUserMenu(user);
        }
        setupSwipeRefresh();
        setupBottomMenu();
    }

    private void setupBottomMenu() {
        bottomMenuEntries = new ArrayList<>();
        // Separator
        bottomMenuEntries.add(new DashboardMenuEntry());
        // Install Quavilor
        String menuEntryInstall = getString(R.string.menu_entry_install_quavilor);
        // Entries of type 0 open their target activity when clicked; see the click listener below.
        DashboardMenuEntry menuEntryInstallItem =
                new DashboardMenuEntry(menuEntryInstall, R.drawable.ic_add, 0, SetupDetectActivity.class);
        bottomMenuEntries.add(menuEntryInstallItem);
        // Support
        String menuEntrySupport = getString(R.string.menu_entry_support);
        DashboardMenuEntry menuEntrySupportItem = new DashboardMenuEntry(menuEntrySupport, R.drawable.ic_support, 0, SupportActivity.class);
        bottomMenuEntries.add(menuEntrySupportItem);
        DashboardMenuAdapter bottomMenuAdapter = new DashboardMenuAdapter(bottomMenuEntries);
        bottomMenuRecyclerView.setAdapter(bottomMenuAdapter);
        bottomMenuRecyclerView.setLayoutManager(new WrapSizeLinearLayoutManager(this));
        bottomMenuRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(this, new ItemClickTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DashboardMenuEntry item = bottomMenuEntries.get(position);
                // Entries of type 1 and 2 ignore clicks
                if (item.getType() != 1 && item.getType() != 2) {
                    if (item.getType() == 0) {
                        Intent nextIntent = new Intent(DashboardActivity.this, item.getTargetActivity());
                        // The request code is not checked in onActivityResult; only a result code
                        // of 3 from the started screen has an effect.
                        startActivityForResult(nextIntent, 14);
                    }
                    drawer.closeDrawer(Gravity.START);
                }
            }
        }));
    }

    /**
     * Builds one entry per lock so a menu position is also an index into locks, then wires clicks
     * and highlights the stored lock.
     */
    private void setupUserMenu(User user) {
        // User locks
        locks = user.getLocks();
        menuEntries = new ArrayList<>();
        rebuildMenuEntries();
        menuAdapter = new DashboardMenuAdapter(menuEntries);
        menuRecyclerView.setAdapter(menuAdapter);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(this, new ItemClickTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DashboardMenuEntry item = menuEntries.get(position);
                // Entries of type 1 and 2 ignore clicks, type 3 holds a lock
                if (item.getType() != 1 && item.getType() != 2) {
                    // Highlights the entry first; only entries of type 3 carry a lock and change
                    // the selection.
                    menuAdapter.selectItem(position);
                    if (item.getType() == 3) {
                        selectLock(item.getLock());
                    }
                    drawer.closeDrawer(Gravity.START);
                }
            }
        }));
        // Select default lock
        menuAdapter.selectItem(indexOfLock(SessionManager.getLockUuid()));
    }

    private void setupSwipeRefresh() {
        menuSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hits the server when a network is available; otherwise it
                // shows a connection error.
                if (NetworkUtils.isNetworkAvailable()) {
                    refreshLocks();
                } else {
                    NetworkUtils.showConnectionError(context);
                }
            }
        });
        menuSwipeRefresh.setColorSchemeResources(
                R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3);
    }

    private void setupNavigationHeader() {
        navigationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextIntent = new Intent(DashboardActivity.this, EditAccountActivity.class);
                // Opened with request code 0; if the account screen returns result code 3,
                // onActivityResult closes the dashboard.
                startActivityForResult(nextIntent, 0);
                drawer.closeDrawer(Gravity.START);
            }
        });
    }

    private void setupViewPager() {
        // Page order is fixed at 0 lock, 1 events, 2 users, 3 settings; trackTabView,
        // selectPendingPage and onActivityClicked rely on those indexes.
        pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager());
        String lockTitle = getString(R.string.dashboard_lock_fragment_title);
        pagerAdapter.addFragment(new LockFragment(), lockTitle, R.drawable.ic_lock);
        String eventsTitle = getString(R.string.dashboard_activity_fragment_title);
        pagerAdapter.addFragment(new LockEventsFragment(), eventsTitle, R.drawable.ic_watch);
        String usersTitle = getString(R.string.dashboard_users_fragment_title);
        pagerAdapter.addFragment(new UsersFragment(), usersTitle, R.drawable.ic_person);
        String settingsTitle = getString(R.string.dashboard_settings_fragment_title);
        pagerAdapter.addFragment(new SettingsFragment(), settingsTitle, R.drawable.ic_settings);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all four pages, the current one plus three others, alive while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Closes the keyboard while pages scroll
                KeyboardUtils.hideKeyboard(DashboardActivity.this, viewPager);
            }
            @Override
            public void onPageSelected(int position) {
                // The lock page shows the selected lock's name as title when there is one; every
                // other page shows its tab title.
                Fragment f = pagerAdapter.getFragment(position);
                if (f instanceof LockFragment && selectedLock != null) {
                    setTitle(selectedLock.getName());
                } else {
                    setTitle(pagerAdapter.getPageTitle(position));
                }
                // Only the events and users pages can bring up the rating prompt.
                if (f instanceof LockEventsFragment || f instanceof UsersFragment) {
                    showRatingPrompt();
                }
                trackTabView(position);
            }
        });
        // The listener does not fire for the initial page, so page 0 is reported here by hand.
        trackTabView(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void handleIntent(Intent intent) {
        // Without the extra, any earlier pending page is left unchanged.
        if (intent.hasExtra("parameter_extra_page")) {
            pendingPage = intent.getStringExtra("parameter_extra_page");
        }
    }

    private void selectPendingPage() {
        // Only "activities_page" is recognised; it is cleared first so later resumes do not jump
        // again, and it maps to page 1, the events page.
        if (pendingPage != null && pendingPage.equals("activities_page")) {
            pendingPage = null;
            viewPager.setCurrentItem(1);
        }
    }

    private void showUserInfo(User user) {
        if (user != null) {
            loadAvatar(user.getAvatarUrl());
            navigationUsername.setText(user.getFullName());
            navigationEmail.setText(user.getEmail());
        }
    }

    /**
     * Positions 0 to 3 map to analytics screen names; any other position sends the hit with a null
     * screen name through the inherited tracker.
     */
    private void trackTabView(int position) {
        String pageView = null;
        switch (position) {
            case 0:
                pageView = "Lock Tab";
                break;
            case 1:
                pageView = "Activities Tab";
                break;
            case 2:
                pageView = "Users Tab";
                break;
            case 3:
                pageView = "Settings Tab";
                break;
        }
        tracker.setScreenName(pageView);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void refreshLocks() {
        // With no client the method returns without a request and without touching the refresh
        // indicator.
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }
        client.getLocks().enqueue(new Callback<List<Lock>>() {
            @Override
            public void onResponse(Call<List<Lock>> call, Response<List<Lock>> response) {
                // A failed response and a successful one that arrives while paused both fall to
                // the else branch, which passes the status code to the session-expiry check.
                if (response.isSuccessful() && resumed) {
                    locks = response.body();
                    // Sorted by Lock's natural order before the local database sync and the menu
                    // rebuild, so locks and menuEntries stay index-aligned.
                    Collections.sort(locks);
                    DatabaseSync.syncLocks(locks);
                    rebuildMenuEntries();
                    menuAdapter.refresh();
                    // An empty account leaves for the empty-account screen; the return skips
                    // stopping the refresh indicator because the activity is finishing.
                    if (locks.size() == 0) {
                        Intent nextIntent = new Intent(DashboardActivity.this, AccountEmptyActivity.class);
                        startActivity(nextIntent);
                        finish();
                        return;
                    } else {
                        // Re-selects the stored lock in the new list, or the first lock if it is
                        // gone.
                        selectDefaultLock();
                    }
                } else {
                    ClientUtils.checkUserSessionExpired(DashboardActivity.this, response.code());
                }
                menuSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Lock>> call, Throwable t) {
                menuSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Picks the stored lock if it is still listed, else the first lock, else leaves for the
     * empty-account screen; for locks A, B, C with C's id stored, position 2 is highlighted and C
     * selected, and with an unknown id position 0 and A.
     */
    private void selectDefaultLock() {
        int selectedPosition = -1;
        String lockUuid = SessionManager.getLockUuid();
        if (lockUuid != null) {
            for (int i = 0; i < locks.size(); i++) {
                if (locks.get(i).getId().equals(lockUuid)) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        if (selectedPosition != -1) {
            menuAdapter.selectItem(selectedPosition);
            selectLock(locks.get(selectedPosition));
        } else if (!locks.isEmpty()) {
            menuAdapter.selectItem(0);
            selectLock(locks.get(0));
        } else {
            Intent nextIntent = new Intent(this, AccountEmptyActivity.class);
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * Refills the same list object the adapter holds, so the adapter only needs a refresh
     * afterwards; does nothing while the menu was never built.
     */
    private void rebuildMenuEntries() {
        if (menuEntries != null) {
            menuEntries.clear();
            for (Lock lock : locks) {
                menuEntries.add(new DashboardMenuEntry(lock));
            }
        }
    }

    /**
     * Fetches the selected lock from the server and merges it into the selection; selectedLock
     * must be non-null here because its id is read first.
     */
    private void refreshSelectedLock() {
        if (!SessionManager.isLoggedIn()) {
            return;
        }
        final String id = selectedLock.getId();
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }
        client.getLock(id).enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                if (response.isSuccessful()) {
                    // The id is captured before the request, so a response for a lock that is no
                    // longer selected is dropped.
                    if (selectedLock == null || !selectedLock.getId().equals(id)) {
                        return;
                    }
                    LockState oldState = selectedLock.getState();
                    selectedLock = response.body();
                    String lockFragmentKey = LockFragment.class.getSimpleName();
                    DashboardFragmentListener f = fragments.get(lockFragmentKey);
                    if (f != null && f instanceof LockFragment) {
                        LockFragment lockFragment = (LockFragment) f;
                        // While Bluetooth is connected the state held locally is kept over the
                        // server's; otherwise the lock buttons follow the server state.
                        if (lockFragment.isBluetoothConnected()) {
                            selectedLock.setState(oldState);
                        } else {
                            lockFragment.updateButtons(selectedLock.getState(), true);
                        }
                        f.onLockRefreshed(selectedLock);
                    }
                    // The refreshed lock is saved in the background after the fragment has been
                    // updated.
                    DatabaseSync.saveLockAsync(selectedLock);
                } else {
                    ClientUtils.checkUserSessionExpired(DashboardActivity.this, response.code());
                }
            }

            // Network failures are ignored; the current selection stays as it was.
            @Override
            public void onFailure(Call<Lock> call, Throwable t) {}
        });
    }

    /**
     * Linear search by id; for locks with ids a, b, c, "b" gives 1, while null or an unknown id
     * gives -1.
     */
    private int indexOfLock(String lockId) {
        if (lockId == null) {
            return -1;
        }
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getId().equals(lockId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first lock whose id matches; menuEntries is not changed here, and
     * onLockDeleted's refreshLocks rebuilds them later.
     */
    private void removeLock(Lock removedLock) {
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getId().equals(removedLock.getId())) {
                locks.remove(i);
                break;
            }
        }
    }

    private void loadAvatar(Uri uri) {
        ImageLoader.load(uri, navigationAvatar, R.drawable.ic_avatar_placeholder_medium);
    }

    /**
     * An activity with no kind is dropped entirely, without fragment notification or saving.
     */
    private void dispatchActivity(Activity activity, boolean isNew) {
        ActivityKind kind = activity.getKind();
        if (kind == null) {
            return;
        }
        switch (kind) {
            case SETUP:
            case LOCK_UPDATED_OWNER:
                // Setup and owner changes reload the selected lock's details.
                refreshSelectedLock();
                break;
            case KEY_REVOKED:
            case KEY_UPDATED_EXPIRATION:
            case KEY_UPDATED_START:
                if (activity.getKey() != null) {
                    User keyUser = activity.getKey().getUser();
                    // Key changes for the current user can change which locks they reach, so the
                    // whole lock list is refetched; runOnUiThread lets this be called from the
                    // realtime callback thread.
                    if (keyUser != null && keyUser.getId() != null && keyUser.getId().equals(SessionManager.getUserUuid())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuSwipeRefresh.setRefreshing(true);
                                refreshLocks();
                            }
                        });
                    }
                }
        }
        // Every registered fragment sees the activity, with isNew telling realtime events from
        // list selections.
        for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
            entry.getValue().onActivityChanged(activity, isNew);
        }
        try {
            // Saving happens last and any exception is swallowed, so a failed save never stops the
            // dispatch.
            activity.save();
        } catch (Exception ignored) {}
    }

    /**
     * Persists the selection, updates the title only if the lock page is showing, notifies all
     * fragments, reconnects realtime only when the id changed, then applies the key-based paging
     * lock and fetches the lock's fresh state.
     */
    public void selectLock(Lock lock) {
        if (lock == null) {
            return;
        }
        String oldId = null;
        if (selectedLock != null) {
            oldId = selectedLock.getId();
        }
        selectedLock = lock;
        SessionManager.setLockUuid(selectedLock.getId());
        Fragment f = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (f instanceof LockFragment) {
            setTitle(selectedLock.getName());
        }
        for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
            entry.getValue().onLockSelected(selectedLock);
        }
        if (!selectedLock.getId().equals(oldId)) {
            lockSubscription.connect(selectedLock.getId());
        }
        applyPagingLock();
        refreshSelectedLock();
    }

    private void applyPagingLock() {
        // Captured once per selection; the touch listeners below close over this value.
        boolean hasValidKey = selectedLock.hasValidKey(SessionManager.getUserUuid());
        // Blocks touches on the tabs when the user has no valid key
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !hasValidKey;
                }
            });
        }
        // Disables swiping between pages without a valid key
        viewPager.setPagingEnabled(hasValidKey);
    }

    @Override
    public void onLockUpdated(final Lock lock) {
        // The index found in locks is also used on menuEntries, which holds because both lists are
        // built in the same order.
        final int index = indexOfLock(lock.getId());
        if (index == -1) {
            return;
        }
        locks.get(index).setState(lock.getState());
        menuEntries.get(index).setLockState(lock.getState());
        // The lists are changed on the calling thread, while the adapter update is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuAdapter.updateItem(index);
            }
        });
    }

    @Override
    public void onActivityClicked() {
        // Page 1 is the events page; the switch is animated.
        viewPager.setCurrentItem(1, true);
    }

    public void registerFragment(DashboardFragmentListener listener) {
        fragments.put(listener.getFragmentName(), listener);
    }

    public void unregisterFragment(DashboardFragmentListener listener) {
        fragments.remove(listener.getFragmentName());
    }

    /**
     * Removes the lock locally, selects another one, returns to the lock page, then refetches the
     * full list from the server.
     */
    public void onLockDeleted(Lock lock) {
        removeLock(lock);
        selectDefaultLock();
        viewPager.setCurrentItem(0);
        refreshLocks();
    }

    @Override
    public void onActivity(Activity activity) {
        // Realtime activities are dispatched as new.
        dispatchActivity(activity, true);
    }

    /**
     * Only the first LockFragment found is handled. An encrypted pipe request makes its Bluetooth
     * connection fetch the pending requests.
     */
    @Override
    public void onPendingRequest(EncryptedPipeRequest encryptedPipeRequest) {
        // Map order decides which LockFragment is reached first; the loop stops there whether or
        // not it acted.
        for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
            DashboardFragmentListener fragment = entry.getValue();
            if (fragment instanceof LockFragment) {
                LockFragment lockFragment = (LockFragment) fragment;
                if (lockFragment.isBluetoothConnected()) {
                    lockFragment.fetchEncryptedRequests();
                }
                return;
            }
        }
    }

    @Override
    public void onPhoneRequest(PhoneRequest phoneRequest) {
        // A phone request is validated with the server only while the first LockFragment found
        // holds a Bluetooth connection.
        for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
            DashboardFragmentListener fragment = entry.getValue();
            if (fragment instanceof LockFragment) {
                LockFragment lockFragment = (LockFragment) fragment;
                if (lockFragment.isBluetoothConnected()) {
                    validatePhoneRequest(phoneRequest);
                }
                return;
            }
        }
    }

    @Override
    public void onLockState(LockStatusResponse lockStatusResponse) {
        // Only events for the selected lock count, and they are ignored while Bluetooth is
        // connected, since that connection reports state directly.
        if (selectedLock.getId().equals(lockStatusResponse.getLockId())) {
            for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
                DashboardFragmentListener fragment = entry.getValue();
                if (fragment instanceof LockFragment) {
                    LockFragment lockFragment = (LockFragment) fragment;
                    if (!lockFragment.isBluetoothConnected()) {
                        lockFragment.onLockStateEvent(lockStatusResponse);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onWifiConnected(LockConnectionResponse lockConnectionResponse) {
        if (selectedLock.getId().equals(lockConnectionResponse.getLockId())) {
            User user = User.getCurrentUser();
            if (user != null) {
                // Connection events caused by the current user are skipped; others update and save
                // the selected lock before the lock fragment is refreshed.
                if (user.getId().equals(lockConnectionResponse.getUserId())) {
                    return;
                }
                selectedLock.setPhoneConnected(lockConnectionResponse.getPhoneConnected());
                selectedLock.setConnected(lockConnectionResponse.getBridgeConnected());
                selectedLock.save();
                for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
                    DashboardFragmentListener fragment = entry.getValue();
                    if (fragment instanceof LockFragment) {
                        LockFragment lockFragment = (LockFragment) fragment;
                        lockFragment.setLockQuietly(selectedLock);
                        lockFragment.updateStatusViews();
                        // The connecting indicator is only cleared once the phone or the bridge
                        // reports a connection.
                        if (selectedLock.getPhoneConnected() || selectedLock.getConnected()) {
                            lockFragment.setConnecting(false);
                        }
                        return;
                    }
                }
            }
        }
    }

    private void validatePhoneRequest(final PhoneRequest phoneRequest) {
        QuavilorClient client = QuavilorApplication.getClient();
        if (client != null) {
            // The request is validated with true; the result is shown only if it is not yet
            // completed and its lock is still the selected one, and failures are ignored.
            client.validatePhoneRequest(phoneRequest.getLockId(), phoneRequest.getRequestId(), true).enqueue(new Callback<PhoneRequestValid>() {
                @Override
                public void onResponse(Call<PhoneRequestValid> call, Response<PhoneRequestValid> response) {
                    if (response.isSuccessful()) {
                        PhoneRequestValid bodyResponse = response.body();
                        if (!bodyResponse.getCompleted() && selectedLock.getId().equals(phoneRequest.getLockId())) {
                            showPhoneRequest(bodyResponse);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PhoneRequestValid> call, Throwable t) {}
            });
        }
    }

    private void showPhoneRequest(PhoneRequestValid phoneRequestValid) {
        for (HashMap.Entry<String, DashboardFragmentListener> entry : fragments.entrySet()) {
            DashboardFragmentListener fragment = entry.getValue();
            if (fragment instanceof LockFragment) {
                LockFragment lockFragment = (LockFragment) fragment;
                // Bluetooth is checked again because the connection may have dropped while
                // validation was in flight.
                if (lockFragment.isBluetoothConnected()) {
                    lockFragment.onPhoneRequestValid(phoneRequestValid);
                }
                return;
            }
        }
    }

    @Override
    public void onActivitySelected(Activity activity) {
        // Activities chosen from the events list are dispatched as not new.
        dispatchActivity(activity, false);
    }

    /**
     * May return null until a lock has been selected.
     */
    public Lock getSelectedLock() {
        return selectedLock;
    }
}
