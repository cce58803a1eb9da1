package com.quavilor.android.activities.invite;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.KeyRole;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImageEncoder;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.ImagePicker;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.KeyParameters;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Invitation form for one lock, prefilled from a contact when "contact_id" is given; after a key
 * is created it always finishes with result code 4.
 */
public class ContactInviteActivity
    extends BaseActivity
    implements EasyPermissions.PermissionCallbacks {

  // Columns read from a contact's photo row.
  private static final String[] PHOTO_PROJECTION = new String[] {
      ContactsContract.CommonDataKinds.Photo.PHOTO
  };

  private String lockId;
  private Long contactId;
  private Uri avatarUri;
  private Context context;
  /**
   * Both dates are optional; null means no date set and hides the matching clear button.
   */
  private Date startDate;
  private Date expirationDate;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.user_avatar_image_view) AppCompatImageView avatarImageView;
  @BindView(R.id.user_first_name_edit_text) AppCompatEditText firstNameEditText;
  @BindView(R.id.user_last_name_edit_text) AppCompatEditText lastNameEditText;
  @BindView(R.id.user_admin_spinner) AppCompatSpinner userAdminSpinner;
  @BindView(R.id.user_email_input_layout) TextInputLayout emailInputLayout;
  @BindView(R.id.user_email_edit_text) AppCompatEditText emailEditText;
  @BindView(R.id.user_phone_edit_text) AppCompatEditText phoneEditText;
  @BindView(R.id.start_date_text_view) AppCompatTextView startDateTextView;
  @BindView(R.id.start_date_clear_button) AppCompatImageView startDateClearButton;
  @BindView(R.id.expiration_date_text_view) AppCompatTextView expirationDateTextView;
  @BindView(R.id.expiration_date_clear_button) AppCompatImageView expirationDateClearButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.contact_invite_layout);
    ButterKnife.bind(this);
    context = this;

    Bundle extras = getIntent().getExtras();
    // Extras are read without a null check, so callers must always start this activity with
    // extras; "lock_id" is passed to every server call.
    lockId = extras.getString("lock_id");
    // Bundle.getLong returns 0 when "contact_id" is absent, as for a new contact, so the contact
    // lookups then query id 0.
    contactId = extras.getLong("contact_id");

    setupToolbar(toolbar, R.string.title_invite_user, true);
    setupAdminSpinner();
    loadContactDetails();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A null file with RESULT_OK is treated as an unreadable image; any other result, such as a
    // cancel, is ignored silently.
    File imageFile = ImagePicker.getPickedFile(this, requestCode, resultCode, data);
    if (imageFile != null) {
      // Image picked. Show it.
      avatarUri = Uri.fromFile(imageFile);
      showAvatar(avatarUri);
    } else if (resultCode == Activity.RESULT_OK) {
      // Could not get image.
      DialogUtils.showImageError(context);
    }
  }

  @OnClick(R.id.start_date_clear_button)
  public void startDateClearClicked() {
    setStartDate(null);
  }

  @OnClick(R.id.expiration_date_clear_button)
  public void expirationDateClearClicked() {
    setExpirationDate(null);
  }

  @OnClick(R.id.start_date_text_view)
  public void startDateClicked() {
    // 1 and 2 are the dateType codes that showTimePicker maps to the start and expiration dates.
    showDatePicker(1);
  }

  @OnClick(R.id.expiration_date_text_view)
  public void expirationDateClicked() {
    showDatePicker(2);
  }

  /**
   * The annotation value 1006 matches the request code used below.
   */
  @pub.devrel.easypermissions.AfterPermissionGranted(1006)
  @OnClick(R.id.user_avatar_image_view)
  public void avatarClicked() {
    String storagePerm = Manifest.permission.READ_EXTERNAL_STORAGE;
    if (!EasyPermissions.hasPermissions(this, storagePerm)) {
      // Launch system permission request.
      EasyPermissions.requestPermissions(
          this,
          getResources().getString(R.string.storage_description),
          1006,
          new String[] { storagePerm }
      );
    } else {
      // With an avatar already set, the positive button picks a new image and the negative button
      // removes the avatar.
      if (avatarUri == null) {
        // No avatar set. Launch picker.
        ImagePicker.pickImage(this);
      } else {
        // Show options.
        DialogUtils.showAvatarOptions(context, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ImagePicker.pickImage(ContactInviteActivity.this);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
              avatarUri = null;
              showAvatar(null);
            }
          }
        });
      }
    }
  }

  @OnClick(2131296517)
  public void inviteUserClicked() {
    submitInvite();
  }

  /**
   * Enables the admin spinner only for lock owners.
   */
  private void setupAdminSpinner() {
    // Admin keys can be granted only by the owner of the selected lock; with no selected lock or
    // no owner key the spinner stays disabled.
    Lock lock = Lock.getSelectedLock();
    Key owner = null;
    if (lock != null) {
      owner = lock.getKeyForUser(SessionManager.getUserUuid());
    }
    if (owner != null && owner.isOwner()) {
      userAdminSpinner.setEnabled(true);
    } else {
      userAdminSpinner.setEnabled(false);
    }
    // Guest key by default.
    userAdminSpinner.setSelection(1);
  }

  /**
   * Loads a contact's details to prefill the invitation form.
   * Fills name, email and phone fields and the avatar.
   */
  private void loadContactDetails() {
    loadContactName();
    loadContactEmail();
    loadContactPhone();
    loadContactPhoto();
  }

  /**
   * Loads a contact's photo, if there is one, and shows it.
   */
  private void loadContactPhoto() {
    ContentResolver cr = getContentResolver();
    try {
      Cursor c = cr.query(
          ContactsContract.Contacts.CONTENT_URI,
          null,
          ContactsContract.CommonDataKinds.Phone._ID + " = ?",
          new String[] { contactId.toString() },
          null
      );
      // A null cursor returns before showAvatar, so the image view keeps whatever it showed
      // before.
      if (c == null) {
        return;
      }
      if (c.moveToFirst()) {
        int photoCol = c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
        int photoId = c.getInt(photoCol);
        // Note: Some contacts may not have photos.
        if (photoId != 0) {
          // The upload in submitInvite reads the PHOTO column from this URI through
          // PHOTO_PROJECTION.
          avatarUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        }
      }
      c.close();
    } catch (Exception e) {
      Log.e("ContactInvite", e.getMessage(), e);
    }
    // Runs when the query finds no photo or throws, so the placeholder is shown in those cases.
    showAvatar(avatarUri);
  }

  /**
   * Sets avatar image view.
   * @param photoUri Path to image.
   */
  private void showAvatar(Uri photoUri) {
    ImageLoader.load(photoUri, avatarImageView, R.drawable.ic_avatar_placeholder_medium);
  }

  /**
   * Loads a contact's name.
   */
  private void loadContactName() {
    String contactName = null;
    ContentResolver cr = getContentResolver();
    try {
      Cursor c = cr.query(
          ContactsContract.Contacts.CONTENT_URI,
          null,
          ContactsContract.Contacts._ID + " = ?",
          new String[] { contactId.toString() },
          null
      );
      if (c == null) {
        return;
      }
      if (c.moveToFirst()) {
        int nameCol = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        contactName = c.getString(nameCol);
      }
      c.close();
    } catch (Exception e) {
      Log.e("ContactInvite", e.getMessage(), e);
    }

    if (contactName != null) {
      setNameFields(contactName);
    }
  }

  /**
   * Sets first and last name fields using a full name string.
   * @param name Full name.
   */
  private void setNameFields(String name) {
    String first = name;
    String last = "";
    // Splitting on word characters gives more than one piece only for two or more words. "Jo Van
    // Dyke" gives first "Jo Van" and last "Dyke". "Jo-Dyke" has no space, so substring throws and
    // the defaults stay.
    if (name.split("\\w+").length > 1) {
      try {
        // Set name fields nicely.
        first = name.substring(0, name.lastIndexOf(' '));
        last = name.substring(name.lastIndexOf(' ') + 1);
      } catch (Exception e) {
        // We already have defaults.
      }
    }
    firstNameEditText.setText(first);
    lastNameEditText.setText(last);
  }

  /**
   * Loads a contact's email.
   */
  private void loadContactEmail() {
    String contactEmail = null;
    ContentResolver cr = getContentResolver();
    try {
      Cursor c = cr.query(
          ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          null,
          ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
          new String[] { contactId.toString() },
          null
      );
      if (c == null) {
        return;
      }
      // Only the first email row is used when a contact has several.
      if (c.moveToFirst()) {
        int emailCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        contactEmail = c.getString(emailCol);
      }
      c.close();
    } catch (Exception e) {
      Log.e("ContactInvite", e.getMessage(), e);
    }

    if (contactEmail != null) {
      emailEditText.setText(contactEmail);
    }
  }

  /**
   * Loads a contact's phone number.
   */
  private void loadContactPhone() {
    String contactPhone = null;
    ContentResolver cr = getContentResolver();
    try {
      Cursor c = cr.query(
          ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          null,
          ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
          new String[] { contactId.toString() },
          null
      );
      if (c == null) {
        return;
      }
      // Only the first phone row is used when a contact has several.
      if (c.moveToFirst()) {
        int phoneCol = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        contactPhone = c.getString(phoneCol);
      }
      c.close();
    } catch (Exception e) {
      Log.e("ContactInvite", e.getMessage(), e);
    }

    if (contactPhone != null) {
      phoneEditText.setText(contactPhone);
    }
  }

  /**
   * Shows the date picker.
   *
   * @param dateType The type of date chosen (start date or expiration date).
   */
  private void showDatePicker(final int dateType) {
    FragmentManager fm = getSupportFragmentManager();
    Calendar calendar = Calendar.getInstance();

    // Picking a date opens the time picker.
    final CalendarDatePickerDialogFragment datePickerDialog = CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
      @Override
      public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        showTimePicker(dateType, year, monthOfYear, dayOfMonth);
      }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    // Dates from 1900 on can be picked.
    datePickerDialog.setDateRange(new MonthAdapter.CalendarDay(1900, 1, 1), null);

    // Show picker dialog.
    datePickerDialog.show(fm, "datePickerDialog");
  }

  /**
   * Shows the time picker dialog.
   * @param dateType The type of date chosen (start date or expiration date).
   * @param year The year chosen.
   * @param month The month chosen.
   * @param day The day chosen.
   */
  private void showTimePicker(final int dateType, final int year, final int month, final int day) {
    Calendar calendar = Calendar.getInstance();
    // Show picker dialog.
    RadialTimePickerDialogFragment.newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {
      @Override
      public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The month goes to Calendar.set unchanged, so it must use the zero-based numbering of the
        // Calendar.MONTH value the picker opened with. Seconds and milliseconds are not set, so
        // they keep the values of the current time.
        calendar.set(year, month, day, hourOfDay, minute);
        Date date = new Date(calendar.getTimeInMillis());
        // Determine what kind of date this is.
        if (dateType == 1) {
          // Start date.
          setStartDate(date);
        } else if (dateType == 2) {
          // Expiration date.
          setExpirationDate(date);
        }
      }
    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
        DateFormat.is24HourFormat(context)).show(getSupportFragmentManager(), "timePickerDialog");
  }

  /**
   * Sets the start date value.
   * @param date The start date.
   */
  private void setStartDate(Date date) {
    // null clears the date, shows the no-date text and hides the clear button.
    startDate = date;
    if (startDate != null) {
      String dateString = DateFormatter.format(R.string.group_row_date_time_format, startDate);
      startDateTextView.setText(dateString);
      startDateClearButton.setVisibility(View.VISIBLE);
    } else {
      startDateTextView.setText(R.string.no_date_set);
      startDateClearButton.setVisibility(View.GONE);
    }
  }

  /**
   * Sets the expiration date value.
   * @param date The expiration date.
   */
  private void setExpirationDate(Date date) {
    expirationDate = date;
    if (expirationDate != null) {
      String dateString = DateFormatter.format(R.string.group_row_date_time_format, expirationDate);
      expirationDateTextView.setText(dateString);
      expirationDateClearButton.setVisibility(View.VISIBLE);
    } else {
      expirationDateTextView.setText(R.string.no_date_set);
      expirationDateClearButton.setVisibility(View.GONE);
    }
  }

  /**
   * Sends user invitation to server.
   */
  private void submitInvite() {
    // Checks run in order: network, then form input, then client; any failure returns before the
    // progress dialog is shown.
    if (!NetworkUtils.isNetworkAvailable()) {
      // No network connectivity. Respond appropriately.
      DialogUtils.showNoConnectionDialog(context);
      // Nothing else to do.
      return;
    }

    if (!validateInput()) {
      // Email and/or phone aren't valid input. Errors are already shown to user.
      return;
    }

    final QuavilorClient client = QuavilorApplication.getClient();
    if (client == null) {
      // No client available. Show a generic error.
      DialogUtils.showGenericError(context);
      return;
    }

    // Create the parameters.
    String name = firstNameEditText.getText().toString().trim()
        + " " + lastNameEditText.getText().toString().trim();
    // Null start or expiration dates are passed through as no date.
    HashMap<String, Object> params = KeyParameters.build()
        .role(userAdminSpinner.getSelectedItemPosition() == 0 ? KeyRole.ADMIN : KeyRole.GUEST)
        .name(name)
        .email(emailEditText.getText().toString().trim())
        .phone(phoneEditText.getText().toString().trim())
        .startDate(startDate)
        .expirationDate(expirationDate)
        .parameters();

    // Show a loading dialog.
    final android.support.v7.app.AlertDialog progressDialog = DialogUtils.showProgressDialog(context,
        getString(R.string.dialog_message_creating_key), false);
    progressDialog.show();
    client.createKey(lockId, params).enqueue(new Callback<Key>() {
      @Override
      public void onResponse(Call<Key> call, Response<Key> response) {
        if (response.isSuccessful()) {
          // Key successfully created.
          final Key key = response.body();
          // The key is saved locally before the avatar upload, so it is kept even if the upload
          // fails.
          DatabaseSync.saveKeyAsync(key);

          // Avatar needs to be added?
          if (avatarUri != null) {
            // Get selected image bytes.
            ContentResolver cr = context.getContentResolver();
            // A picked image is a file address, read from its file; a contact's photo is queried.
            boolean pickedFile = "file".equals(avatarUri.getScheme());
            Cursor avatarCursor = pickedFile ? null : cr.query(avatarUri, PHOTO_PROJECTION, null, null, null);
            // The key already exists, so a missing avatar still ends as a success with result 4.
            if (avatarCursor == null && !pickedFile) {
              // No photo to upload. Quit successfully.
              progressDialog.dismiss();
              setResult(4);
              finish();
              return;
            }

            Bitmap avatarBitmap = null;
            String imageBytes;
            try {
              // Retrieve photo bytes.
              if (pickedFile) {
                avatarBitmap = BitmapFactory.decodeFile(avatarUri.getPath());
              } else if (avatarCursor.moveToFirst()) {
                byte[] photo = avatarCursor.getBlob(0);
                if (photo != null) {
                  // Get bitmap from bytes.
                  avatarBitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                }
              }
              // Encode the bitmap as Base64.
              imageBytes = ImageEncoder.encodeToBase64(avatarBitmap);
            } catch (Exception e) {
              // Unable to encode image. Quit successfully.
              progressDialog.dismiss();
              setResult(4);
              finish();
              return;
            } finally {
              // Runs on every path, including the early return in the catch block.
              if (avatarCursor != null) {
                avatarCursor.close();
              }
            }

            // Form parameters for an image upload.
            MediaType imageType = MediaType.parse("multipart/form-data");
            // The image is sent as base64 text, flagged by the "base64" parameter below.
            RequestBody base64StringBody = RequestBody.create(imageType, imageBytes);

            // Create the parameters.
            HashMap<String, Object> imageParams = new HashMap<>();
            imageParams.put("base64", true);

            // Upload the image.
            client.updateKeyWithImage(lockId, key.getId(), imageParams, base64StringBody)
                .enqueue(new Callback<User>() {
                  @Override
                  public void onResponse(Call<User> call, Response<User> response) {
                    // Dismisses and finishes only while the session is still valid.
                    if (!ClientUtils.checkUserSessionExpired(ContactInviteActivity.this, response.code())) {
                      // Key was saved. We don't actually care about the response.
                      progressDialog.dismiss();
                      setResult(4);
                      finish();
                    }
                  }

                  @Override
                  public void onFailure(Call<User> call, Throwable t) {
                    // An upload failure still finishes with result 4, because the key was already
                    // created.
                    progressDialog.dismiss();
                    // Nothing else to do. Close out.
                    setResult(4);
                    finish();
                  }
                });
          } else {
            // We're done here.
            progressDialog.dismiss();
            setResult(4);
            finish();
          }
        } else {
          // The server error is shown only while the session is valid and the activity is not
          // finishing.
          if (!ClientUtils.checkUserSessionExpired(ContactInviteActivity.this, response.code())
              && !isFinishing()) {
            // Show the server's error.
            DialogUtils.showResponseError(context, response);
            progressDialog.dismiss();
          }
        }
      }

      @Override
      public void onFailure(Call<Key> call, Throwable t) {
        progressDialog.dismiss();
        // The progress dialog is dismissed first, and no new dialog is shown on a finishing
        // activity.
        if (!isFinishing()) {
          // Show a generic error.
          DialogUtils.showGenericError(context);
        }
      }
    });
  }

  /**
   * Validates the email address.
   * @return Boolean of whether the email is valid.
   */
  private boolean isEmailValid() {
    String email = emailEditText.getText().toString().trim();
    if (!email.isEmpty()) {
      if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        // Invalid email. Show error on its field.
        emailInputLayout.setErrorEnabled(true);
        emailInputLayout.setError(getString(R.string.invalid_email));
        return false;
      }
      emailInputLayout.setError(null);
      emailInputLayout.setErrorEnabled(false);
      return true;
    }
    // An empty email returns false but shows no field error.
    emailInputLayout.setError(null);
    emailInputLayout.setErrorEnabled(false);
    return false;
  }

  /**
   * Validates the invitation form fields.
   * @return Boolean of whether the input is valid.
   */
  private boolean validateInput() {
    boolean emailOk = isEmailValid();
    // The phone is only checked for being non-empty; its format is not checked.
    boolean phoneOk = !phoneEditText.getText().toString().trim().isEmpty();
    // A valid, non-empty email and a non-empty phone are both required to submit.
    if (!emailOk || !phoneOk) {
      // Email and/or phone is invalid. Show message and quit.
      DialogUtils.showErrorDialog(this, getString(R.string.dialog_message_email_or_phone_required));
      return false;
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
