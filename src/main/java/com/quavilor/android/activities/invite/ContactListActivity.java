/*
 * Lists the device's visible, named contacts in sort-key order and opens the invite form for the
 * lock passed in as lock_id. The form opens prefilled from a tapped contact, or empty for a new
 * one. onCreate binds the views, sets up an empty list, then checks the contacts permission. Once
 * it is granted, a CursorLoader delivers rows through onLoadFinished into both the adapter and the
 * cursor field. The tap handler reads that same cursor at the tapped row. When the form returns
 * result code 4, this screen finishes as well.
 */
package com.quavilor.android.activities.invite;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.activities.invite.adapters.ContactAdapter;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.other.ItemClickTouchListener;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ContactListActivity
    extends BaseActivity
    implements EasyPermissions.PermissionCallbacks,
    LoaderManager.LoaderCallbacks<Cursor> {


  // For getting lists of contacts and their details.
  static final String[] CONTACT_PROJECTION = new String[] {
      ContactsContract.Contacts._ID, // 0
      ContactsContract.Contacts.LOOKUP_KEY, // 1
      ContactsContract.Contacts.DISPLAY_NAME, // 2
      ContactsContract.Contacts.SORT_KEY_PRIMARY, // 3
      ContactsContract.Contacts.PHOTO_ID // 4
  };

  /**
   * Passed unchanged to every invite form opened from this list.
   */
  private String lockId;
  private Context context;
  /**
   * The cursor the adapter is showing. It is null before the first load and after a load that
   * finds no contacts.
   */
  private Cursor cursor;
  private ContactAdapter adapter;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.contacts_recycler_view) RecyclerView contactsRecyclerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.contact_list_layout);
    ButterKnife.bind(this);
    context = this;

    Bundle extras = getIntent().getExtras();
    lockId = extras.getString("lock_id");

    setupToolbar(toolbar, R.string.title_contacts, true);
    setupRecyclerView();
    loadContacts();
  }

  @OnClick(R.id.new_contact_button)
  public void newContactClicked() {
    openContactForm(null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result, including a cancelled form, leaves the list open for another pick.
    if (resultCode == 4) {
      // A key was created; close the contact list too.
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void setupRecyclerView() {
    contactsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    contactsRecyclerView.setHasFixedSize(true);
    // The adapter starts with no cursor; rows appear only when onContactsLoaded swaps one in.
    adapter = new ContactAdapter(null);
    contactsRecyclerView.setAdapter(adapter);
    contactsRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(context,
        new ItemClickTouchListener.ItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            // The tapped position is used directly as the cursor row. A tap on row 3 reads column
            // 0 (the _ID in CONTACT_PROJECTION) of the fourth contact.
            cursor.moveToPosition(position);
            openContactForm(cursor.getLong(0));
          }
        })
    );
  }

  /**
   * AfterPermissionGranted(1005) makes EasyPermissions run this method again once request 1005 is
   * granted, so loading starts without any code in onPermissionsGranted.
   */
  @pub.devrel.easypermissions.AfterPermissionGranted(1005)
  private void loadContacts() {
    // Load the contacts from the user's address book.

    String contactPerm = Manifest.permission.READ_CONTACTS;
    if (!EasyPermissions.hasPermissions(this, contactPerm)) {
      // Launch system permission request.
      EasyPermissions.requestPermissions(
          this,
          getResources().getString(R.string.contacts_description),
          1005,
          new String[] { contactPerm }
      );
    } else {
      // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id
      // instead of creating a new one.
      getLoaderManager().initLoader(0, null, this);
    }
  }

  private void openContactForm(Long contactId) {
    Intent i = new Intent(context, ContactInviteActivity.class);
    i.putExtra("lock_id", lockId);
    if (contactId != null) {
      // Prefill the form from this contact.
      i.putExtra("contact_id", contactId);
    }
    // Request code 17 is never checked in onActivityResult; only the result code decides what
    // happens.
    startActivityForResult(i, 17);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Keeps only contacts whose primary display name is non-empty and that belong to a visible
    // group. A contact in a hidden group is skipped.
    String selection = String.format("%s <> '' AND %s = 1",
        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
        ContactsContract.Contacts.IN_VISIBLE_GROUP);
    return new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI,
        CONTACT_PROJECTION, selection, null,
        ContactsContract.Contacts.SORT_KEY_PRIMARY);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    onContactsLoaded(loader, data);
  }

  public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
    // With no contacts the form opens for a new contact, and cursor is null with the list empty
    // (an earlier cursor is closed by the loader).
    if (data.getCount() == 0) {
      // No contacts found. Just show the form that's for adding new contacts.
      cursor = null;
      // Swapping in null empties the list, so no stale rows stay on screen.
      adapter.swapCursor(null);
      openContactForm(null);
    } else {
      cursor = data;
      adapter.swapCursor(data);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the result to EasyPermissions, which dispatches to the granted or denied callbacks and
    // reruns loadContacts once request 1005 is granted.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  // Permission result callbacks; nothing to do here.
  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {

  }
  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {

  }
}
