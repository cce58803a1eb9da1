/*
 * Follows an invitation from the e-mail link to an active account. The link resolves to the launch
 * screen, the launcher hands the token to login, login opens the credentials screen, and that
 * screen saves the new user's details. Each activity is built from the intent the previous one
 * started, so extras travel along the chain as on a device. The server's record of the invited
 * user is read directly at the end.
 */
package com.quavilor.android.activities.account;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.LaunchActivity;
import com.quavilor.android.activities.dashboard.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetCredentialsActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** J4: the activation link opens the launcher, its token logs in and opens SetCredentials, which sets name, password, phone and photo and activates the account. */
    @Test
    public void activationTokenLogsInThenSetsCredentials() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // The invitation is tied to a lock, so an owner with a lock comes first; invite returns
        // the activation token that goes into the link.
        String lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        String token = server.server.invite(lockId, "bob@example.com", "guest");

        // The e-mail's link, resolved against the manifest as a tap in a browser would be.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.vendor.example/activate?id=" + token))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving against the package manager checks the manifest's intent filters for this
        // link; MATCH_DEFAULT_ONLY keeps only activities that declare the default category, as a
        // view intent from a browser needs.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(LaunchActivity.class.getName(), target.activityInfo.name);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        // Login uses the token by itself, with nothing typed, and finishes once the server has
        // answered.
        idleUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetCredentialsActivity.class.getName(), next.getComponent().getClassName());

        final SetCredentialsActivity activity = Robolectric.buildActivity(SetCredentialsActivity.class, next).setup().get();
        EditText email = activity.findViewById(R.id.user_email_edit_text);
        assertEquals("bob@example.com", email.getText().toString());
        // The e-mail comes from the invitation and is disabled for editing. fill still writes the
        // same address into it, so only the disabled state is what this test proves.
        assertFalse(email.isEnabled());
        RegisterActivityTest.pickAvatar(activity);
        RegisterActivityTest.fill(activity, RegisterActivityTest.FIELDS, "Bob", "Ray", "bob@example.com", "secret2", "secret2");
        ((EditText) activity.findViewById(R.id.user_phone_edit_text)).setText("555 0100");
        // The credentials screen submits through the same create button id that registration uses.
        click(activity, R.id.create_account_button);
        idleUntil(() -> activity.isFinishing());

        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject bob = server.server.user("bob@example.com");
        // Activation, name, phone and photo are each checked on the server's stored user.
        assertTrue(bob.get("activated").getAsBoolean());
        assertEquals("Bob Ray", bob.get("full_name").getAsString());
        assertEquals("555 0100", bob.get("phone").getAsString());
        assertFalse(bob.get("avatar_url").isJsonNull());
        assertNull(server.server.activationTokenOf("bob@example.com")); // used up
    }
}
