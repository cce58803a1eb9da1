package com.quavilor.android.activities.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.account.EditAccountActivity;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dashboard jobs J10, J13 to J16 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    private DashboardActivity dashboard;

    /** Idles the main looper until the condition holds (answers come from OkHttp's threads). */
    static void await(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Check {
        boolean holds() throws Exception;
    }

    private DashboardActivity open() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        return dashboard;
    }

    private static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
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
        await(() -> rule.server.requests().toString().contains("GET /api/locks/"));
        assertEquals(2, menu.getAdapter().getItemCount());
        assertEquals("Ann Lee", ((TextView) dashboard.findViewById(R.id.nav_header_username)).getText().toString());
        tap(menu, 1);
        assertEquals(front, SessionManager.getLockUuid());
        assertEquals("Front", dashboard.getTitle().toString());

        dashboard.findViewById(R.id.nav_header_layout).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditAccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
