/*
 * Runs the dashboard screen against the rule's server. It covers the drawer of locks, the events,
 * users and settings pages, pushed updates, removal of a lock, and pull-to-refresh with no lock
 * selected. Tests seed users, locks, bridges, keys and PIN codes on the server, log in through the
 * rule, and build the activity with open(), which keeps the controller so a test can drive the
 * lifecycle later. Answers and pushes arrive on other threads, so await polls a Check and then
 * idles the main looper to let the screen apply what came in. tap sends raw touches to reach list
 * rows.
 */
package com.quavilor.android.activities.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavilor.android.Await;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.account.AccountEmptyActivity;
import com.quavilor.android.activities.invite.ContactListActivity;
import com.quavilor.android.activities.key.LockKeyActivity;
import com.google.gson.JsonObject;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.account.EditAccountActivity;
import com.quavilor.android.activities.dashboard.fragments.LockEventsFragment;
import com.quavilor.android.activities.dashboard.fragments.UsersFragment;
import com.quavilor.android.model.QuavilorEncryptedDatabase;
import com.quavilor.android.model.entities.Lock;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The dashboard jobs J10, J13 to J16 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    /**
     * The activity from the latest open(); openAs replaces it without destroying the earlier one.
     */
    private DashboardActivity dashboard;
    /**
     * Kept so a test can pause, stop and destroy the activity while a request is still under way.
     */
    private ActivityController<DashboardActivity> controller;

    /** Idles the main looper until the condition holds (answers come from OkHttp's threads). */
    static void await(Check check) throws Exception {
        Await.until(check::holds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A condition that may throw, passed to Await.until as a method reference.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    private DashboardActivity open() throws Exception {
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        return dashboard;
    }

    /** Taps a drawer or list row as a finger would (the lists take touches, not clicks). */
    public static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for rows that are not laid out, so the list must already
        // have a size; the users test measures and lays it out by hand for this.
        View child = list.getLayoutManager().findViewByPosition(position);
        // One pixel inside the row's top-left corner, so the touch lands on the row rather than on
        // its edge.
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN after 10 ms at the same point, which reads as a tap, not a drag or a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J10: the drawer lists the locks by name, a tap selects one, the header opens the account. */
    @Test
    public void drawerListsLocksSelectsOneAndOpensTheAccount() throws Exception {
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        String front = rule.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        rule.server.addLock("Back", "20000c2a0002", "SN2", "floral_shoppe", "ann@example.com");
        rule.login("ann@example.com", "secret1");
        open();
        final RecyclerView menu = dashboard.findViewById(R.id.menu_recycler_view);
        // Waits until the lock list has been requested; the drawer is filled from that answer.
        await(() -> rule.server.requests().toString().contains("GET /api/locks/"));
        assertEquals(2, menu.getAdapter().getItemCount());
        assertEquals("Ann Lee", ((TextView) dashboard.findViewById(R.id.nav_header_username)).getText().toString());
        // Row 1 holds the first lock added, "Front". Tapping it makes that lock's id the session's
        // lock id and its name the title.
        tap(menu, 1);
        assertEquals(front, SessionManager.getLockUuid());
        assertEquals("Front", dashboard.getTitle().toString());

        dashboard.findViewById(R.id.nav_header_layout).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Seeds an owner with one lock paired to a bridge and returns the lock id that later checks
     * subscribe to and look up.
     */
    private String lockWithBridge() throws Exception {
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        String lockId = rule.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        rule.server.pairBridge(rule.server.addBridge("BR1", "b1", "AA:BB"), lockId, true);
        return lockId;
    }

    /**
     * Clears the client so the login builds a fresh one for this user, logs in, opens a new
     * dashboard, and then waits until the screen has subscribed to the lock's pushes and asked for
     * its activity. Only then are pushes or page contents reliable.
     */
    private void openAs(String email, String password, final String lockId) throws Exception {
        QuavilorApplication.clearClient(); // as a logout does
        rule.login(email, password);
        open();
        await(() -> rule.server.subscribers(lockId) > 0 && rule.server.requests().toString().contains("activity"));
    }

    /** J13: the events page lists the lock's activity and takes a pushed event at the top, even when empty. */
    @Test
    public void eventsPageShowsPushedEvents() throws Exception {
        final String lockId = lockWithBridge();
        openAs("ann@example.com", "secret1", lockId);
        final RecyclerView events = dashboard.findViewById(R.id.lockEventsRecycler);
        // Nothing has been stored or fetched yet, so the empty view shows before any event
        // arrives.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.empty_scroll_view).getVisibility());

        // Changing the lock through the client makes the server record an event, which must reach
        // the open page as one row.
        QuavilorApplication.getClient().updateLock(lockId, "unlock").execute();
        await(() -> events.getAdapter().getItemCount() == 1);
        assertEquals(1, events.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, events.getVisibility());
    }

    /** J13: the events page keeps the fetched list when its read of the stored list ends after the fetch. */
    @Test
    public void eventsPageKeepsTheFetchedListOverALateStoredRead() throws Exception {
        final String lockId = lockWithBridge();
        rule.login("ann@example.com", "secret1");
        QuavilorApplication.getClient().updateLock(lockId, "unlock").execute(); // two events on the server,
        QuavilorApplication.getClient().updateLock(lockId, "lock").execute();   // none stored
        // The writable database is taken here so one transaction can be held open across opening
        // the page.
        com.raizlabs.android.dbflow.structure.database.DatabaseWrapper database = FlowManager.getWritableDatabase(QuavilorEncryptedDatabase.class);
        database.beginTransaction(); // the page's read of the stored list waits for the database
        List<Thread> reads = new ArrayList<>();
        final RecyclerView events;
        try {
            open();
            events = dashboard.findViewById(R.id.lockEventsRecycler);
            await(() -> events.getAdapter().getItemCount() == 2); // fetched; the page stores the newest at once
            // Collects the threads running the page's inner classes, found by the fragment's name
            // followed by $ in their stacks, so they can be joined once the database is released.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(thread.getValue()).contains(LockEventsFragment.class.getName() + "$")) reads.add(thread.getKey());
            }
            // Marking the transaction successful before endTransaction commits it; the finally
            // block releases the database even if the wait failed.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // At least one read must have been held back, or the late read this test is about never
        // happened.
        assertFalse(reads.isEmpty());
        // Each held read gets up to 20 s to finish once the database is free; the main looper then
        // runs whatever they posted.
        for (Thread read : reads) read.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        // Still two rows after the late read means the stored list, which held fewer, did not
        // replace the fetched one.
        assertEquals(2, events.getAdapter().getItemCount());
    }

    /** J16: pushed lock state and another phone's connection reach the lock page. */
    @Test
    public void pushedStateAndConnectionReachTheLockPage() throws Exception {
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        final String lockId = rule.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        openAs("ann@example.com", "secret1", lockId);
        // This lock has no bridge paired, and the connecting group shows until a connection is
        // reported.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.connecting_group).getVisibility());

        JsonObject connection = new JsonObject();
        // The connection is reported for another user, so the page has to react to a push about
        // the lock and not only to its own phone.
        connection.addProperty("user_id", "someone-else");
        connection.addProperty("lock_id", lockId);
        connection.addProperty("phone_connected", true);
        connection.addProperty("bridge_connected", false);
        rule.server.push(lockId, "wifi_connected", connection);
        // The push reaches the page from another thread, so the group is awaited before it is
        // asserted.
        await(() -> dashboard.findViewById(R.id.connecting_group).getVisibility() == View.GONE);
        assertEquals(View.GONE, dashboard.findViewById(R.id.connecting_group).getVisibility());

        JsonObject state = new JsonObject();
        state.addProperty("status", "unlock");
        state.addProperty("lock_id", lockId);
        // A pushed unlock state must mark the unlock button as activated.
        rule.server.push(lockId, "lock_state", state);
        await(() -> dashboard.findViewById(R.id.dashboard_lock_two_button_unlock).isActivated());
        assertTrue(dashboard.findViewById(R.id.dashboard_lock_two_button_unlock).isActivated());
    }

    /** J14 and the role rights on the users page: groups by role, a key opens, adding by role. */
    @Test
    public void usersPageGroupsKeysAndOffersAddingByRole() throws Exception {
        final String lockId = lockWithBridge();
        rule.server.addUser("bob@example.com", "secret2", "Bob Guest");
        rule.server.addKey(lockId, "bob@example.com", "guest");
        rule.server.addPinCode(lockId, "Cleaner", "4321");
        openAs("ann@example.com", "secret1", lockId);
        final RecyclerView users = dashboard.findViewById(R.id.users_recycler_view);
        // The rows are grouped by role, each group behind its own header.
        await(() -> users.getAdapter().getItemCount() == 6);
        assertEquals(6, users.getAdapter().getItemCount()); // owners, Ann, guests, Bob, PIN codes, Cleaner
        // The list has no window size under Robolectric, so it is measured and laid out by hand.
        // Without this, tap finds no row.
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        // Row 3 is the guest's key, and tapping it opens the key screen.
        tap(users, 3);
        Intent key = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LockKeyActivity.class.getName(), key.getComponent().getClassName());
        dashboard.findViewById(R.id.add_user_button).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Advances the main looper a second before the next click, so the screen accepts another
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.findViewById(R.id.add_pin_code).performClick();
        // The PIN-code screen is started with the lock's id in its lock_id extra.
        assertEquals(lockId, shadowOf(dashboard).getNextStartedActivity().getStringExtra("lock_id"));

        // The guest then opens the same lock and sees neither add button, so adding is kept for
        // higher roles.
        openAs("bob@example.com", "secret2", lockId);
        assertEquals(View.GONE, dashboard.findViewById(R.id.add_user_button).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.add_pin_code).getVisibility());
    }

    /** J15 and the role rights on the settings page; removing the only lock ends on the empty account. */
    @Test
    public void settingsRowsByRoleAndRemovingTheLock() throws Exception {
        final String lockId = lockWithBridge();
        rule.server.addUser("bob@example.com", "secret2", "Bob Guest");
        // The second user holds an admin key, not ownership.
        rule.server.addKey(lockId, "bob@example.com", "admin");
        openAs("bob@example.com", "secret2", lockId);
        // As admin the remove-lock group and the info button are hidden, while notifications stay
        // visible; the owner then sees the info button.
        assertEquals(View.GONE, dashboard.findViewById(R.id.settings_remove_lock_group).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.quavilor_info_button).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.notifications_button).getVisibility());

        openAs("ann@example.com", "secret1", lockId);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.quavilor_info_button).getVisibility());
        // Removal needs a confirmation dialog, whose positive button sends the request.
        dashboard.findViewById(R.id.remove_lock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal deletes every key of the lock on the server. With no lock left, the dashboard
        // finishes and opens the empty account screen.
        await(() -> dashboard.isFinishing());
        assertTrue(rule.server.keys(lockId).isEmpty());
        assertEquals(AccountEmptyActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** The dashboard is left while the lock's removal is under way; its answer still removes the stored lock. */
    @Test
    public void removalAnsweredAfterTheDashboardIsLeft() throws Exception {
        final String lockId = lockWithBridge();
        openAs("ann@example.com", "secret1", lockId);
        dashboard.findViewById(R.id.remove_lock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to the confirmation, which shows the progress and sends the removal; its answer waits.
        while (ShadowDialog.getLatestDialog() == confirm && !shadowOf(Looper.getMainLooper()).isIdle()) {
            // Runs queued tasks one at a time until the confirmation is replaced or the queue is
            // idle. By then the removal has been sent, but its answer has not been handled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The dashboard is torn down before the answer is handled, and the stored lock must still
        // be deleted afterward.
        controller.pause().stop().destroy();
        // Lock.getLock returning null shows the late answer removed the local copy.
        await(() -> Lock.getLock(lockId) == null);
        assertTrue(rule.server.keys(lockId).isEmpty());
    }

    /** A pull to refresh on the events or users page while no lock is selected stops its spinner. */
    @Test
    public void pullToRefreshWithNoLockSelectedStopsTheSpinner() throws Exception {
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        rule.login("ann@example.com", "secret1");
        open();
        // Counts the pages checked, so the loop cannot pass by finding neither.
        int pages = 0;
        for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
            if (page instanceof LockEventsFragment || page instanceof UsersFragment) {
                // Each page keeps its own swipe layout id.
                SwipeRefreshLayout swipe = page.getView().findViewById(page instanceof UsersFragment ? R.id.users_swipe_layout : R.id.srlLockEvents);
                swipe.setRefreshing(true); // as the pull does before it calls the page
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(swipe.isRefreshing());
                pages++;
            }
        }
        assertEquals(2, pages);
    }
}
