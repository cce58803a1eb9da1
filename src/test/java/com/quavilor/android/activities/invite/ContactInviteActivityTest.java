/*
 * Drives the contact-invite flow under Robolectric, from the address book through
 * ContactListActivity to the submitted key. A content provider registered under the contacts
 * authority supplies one contact; openForm taps it in the list and opens ContactInviteActivity
 * with the intent the list started. The tests then fill the form and check the keys and users the
 * rule's server holds. setUp must run first so that the provider, permissions, seeded lock and
 * login are in place. The static helpers drain the main looper around UI actions, and the key and
 * PIN tests reuse them.
 */
package com.quavilor.android.activities.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavilor.android.Await;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.account.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** J18: invite a user picked from the address book; the form's rules and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class ContactInviteActivityTest {
    /**
     * Each test gets its own server state and session from this rule, so keys created in one test
     * are gone in the next.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * Set in setUp and passed as the "lock_id" extra; keys are looked up on the server by this id.
     */
    private String lockId;

    /** The address book: one contact with an e-mail, a phone and a photo. */
    public static class Contacts extends ContentProvider {
        /**
         * The reply depends only on the URI path; projection, selection and sort order are
         * ignored, and every call returns a new one-row cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor c;
            // The contact list query: "_id" 7 is the value openForm later expects as the
            // "contact_id" extra.
            if (path.equals("/contacts")) {
                c = new MatrixCursor(new String[] {"_id", "lookup", "display_name", "sort_key", "photo_id"});
                c.addRow(new Object[] {7L, "k7", "Bo Van Dyke", "Bo Van Dyke", 5L});
            } else if (path.endsWith("/emails") || path.endsWith("/phones")) {
                c = new MatrixCursor(new String[] {"data1"});
                c.addRow(new Object[] {path.endsWith("/emails") ? "bo@example.com" : "+15550100"});
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                c = new MatrixCursor(new String[] {"data15"});
                c.addRow(new Object[] {png.toByteArray()});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Registering under ContactsContract.AUTHORITY lets the app's ContactsContract queries
        // reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens read contacts and gallery files without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        server.login("ann@example.com", "secret1");
    }

    /**
     * Waits on the condition through Await.until, then drains the main looper so UI work posted by
     * the background result runs before the caller asserts.
     */
    public static void idleUntil(BooleanSupplier done) {
        Await.until(done::getAsBoolean);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debounce re-enables clicks on the looper
        view.performClick();
        // The second idle runs whatever the click posted, such as dialogs or fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a date (and the time the picker opens with) through the two BetterPickers dialogs. */
    public static void pickDate(AppCompatActivity activity, int field, int year, int month, int day) {
        click(activity.findViewById(field));
        DialogFragment date = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePickerDialog");
        ((com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment) date)
                .onDayOfMonthSelected(year, month, day);
        click(date.getDialog().findViewById(com.codetroopers.betterpickers.R.id.done_button));
        DialogFragment time = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePickerDialog");
        click(time.getDialog().findViewById(com.codetroopers.betterpickers.R.id.done_button));
    }

    /**
     * Builds the list for the seeded lock, waits for its first row, taps it with a synthetic
     * down/up pair 5 px inside the row, and opens the invite form with the exact intent the tap
     * started.
     */
    private ContactInviteActivity openForm() {
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("lock_id", lockId)).setup().get();
        final RecyclerView rows = list.findViewById(R.id.contacts_recycler_view);
        idleUntil(() -> rows.getChildCount() > 0);
        // A tap on the contact's row.
        View row = rows.getChildAt(0);
        float x = row.getX() + 5, y = row.getY() + 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list starts the form for a result, so the intent is read from the started-for-result
        // record.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(7L, next.getLongExtra("contact_id", 0));
        return Robolectric.buildActivity(ContactInviteActivity.class, next).setup().get();
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void invitesThePickedContactWithDatesAndPhoto() throws Exception {
        final ContactInviteActivity form = openForm();
        // The three-word display name is split at its last space: the first two words fill the
        // first name and the last word the last name.
        assertEquals("Bo Van", text(form, R.id.user_first_name_edit_text));
        assertEquals("Dyke", text(form, R.id.user_last_name_edit_text));
        assertEquals("+15550100", text(form, R.id.user_phone_edit_text));
        pickDate(form, R.id.start_date_input_group, 2030, 0, 10);
        pickDate(form, R.id.expiration_date_input_group, 2030, 5, 20);
        assertTrue(text(form, R.id.start_date_text_view).contains("2030"));

        click(form.findViewById(R.id.invite_user_button));
        idleUntil(form::isFinishing);
        assertEquals(4, shadowOf(form).getResultCode());
        // Keys with a null "user" are skipped before reading its e-mail, and the last key that
        // matches wins.
        JsonObject key = null;
        for (JsonObject k : server.server.keys(lockId)) if (!k.get("user").isJsonNull()
                && "bo@example.com".equals(k.getAsJsonObject("user").get("email").getAsString())) key = k;
        assertNotNull(key);
        assertEquals("guest", key.get("role").getAsString());
        assertTrue(key.get("start_date").getAsString().startsWith("2030-01-10"));
        assertTrue(key.get("expiration_date").getAsString().startsWith("2030-06-20"));
        assertEquals("Bo Van Dyke", key.getAsJsonObject("user").get("full_name").getAsString());
        // The avatar came from the contact's photo row, since this form never picks an image.
        assertFalse(server.server.user("bo@example.com").get("avatar_url").isJsonNull());

        // A photo picked from the gallery in place of the contact's goes up from its file.
        final ContactInviteActivity again = openForm();
        ((EditText) again.findViewById(R.id.user_email_edit_text)).setText("cy@example.com");
        // The thumbnail opens a confirmation dialog whose positive button leads to the image
        // picker that Screens.pickImage answers.
        click(again.findViewById(R.id.user_avatar_thumbnail_layout));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.pickImage(again, "picked");
        click(again.findViewById(R.id.invite_user_button));
        idleUntil(again::isFinishing);
        assertFalse(server.server.user("cy@example.com").get("avatar_url").isJsonNull());
    }

    @Test
    public void refusesNoEmailNorPhoneAndShowsTheServersRefusalOfReversedDates() {
        ContactInviteActivity form = openForm();
        ((EditText) form.findViewById(R.id.user_email_edit_text)).setText("");
        ((EditText) form.findViewById(R.id.user_phone_edit_text)).setText(" ");
        click(form.findViewById(R.id.invite_user_button));
        assertEquals(form.getString(R.string.dialog_message_email_or_phone_required), dialogMessage());
        assertFalse(server.server.requests().toString().contains("POST /locks/" + lockId + "/keys"));

        ((EditText) form.findViewById(R.id.user_email_edit_text)).setText("bo@example.com");
        ((EditText) form.findViewById(R.id.user_phone_edit_text)).setText("+15550100");
        // Start after expiry passes the form's own checks and is refused by the server, whose
        // message the form shows in a dialog.
        pickDate(form, R.id.start_date_input_group, 2030, 5, 20);
        pickDate(form, R.id.expiration_date_input_group, 2030, 0, 10);
        click(form.findViewById(R.id.invite_user_button));
        idleUntil(() -> dialogMessage().startsWith("The key must start before it expires"));
        assertTrue(dialogMessage().startsWith("The key must start before it expires"));
        assertFalse(form.isFinishing());
        // The count stays at the one key the seeded lock already had, so the refused invite added
        // nothing.
        assertEquals(1, server.server.keys(lockId).size());
    }

    /**
     * Returns null when no dialog has been shown or the latest one has no message view, so callers
     * waiting on it check for null first.
     */
    public static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
