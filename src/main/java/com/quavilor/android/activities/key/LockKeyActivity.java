/*
 * Shows one lock key's holder and lets the signed-in user edit that key: its start and expiration
 * dates through a date picker followed by a time picker, its admin or guest role through a
 * spinner, a per-key notification choice, and deletion. Date and role edits update the view first,
 * and updateKey then sends the change. A successful reply replaces key and saves it locally; other
 * failures redraw the view from key and show a toast. onResume rebuilds every view from key
 * through refreshUi, where what may be edited depends on the signed-in user's own key on the same
 * lock. Views must be bound in onCreate before the spinner listeners are attached.
 */
package com.quavilor.android.activities.key;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.KeyRole;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.KeyParameters;
import com.onesignal.OneSignal;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockKeyActivity extends BaseActivity {

  /**
   * Tags carried through the date picker, the time picker and their callbacks, so one flow can
   * serve either date field.
   */
  private static final int START_DATE_PICKER_ID = 1;
  private static final int EXPIRATION_DATE_PICKER_ID = 2;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.user_blur_avatar_image_view) AppCompatImageView blurredAvatarImageView;
  @BindView(R.id.user_avatar_image_view) AppCompatImageView avatarImageView;
  @BindView(R.id.user_name_text_view) AppCompatTextView userNameTextView;
  @BindView(R.id.start_date_text_view) AppCompatTextView startDateTextView;
  @BindView(R.id.start_date_clear_button) AppCompatImageView startDateClearButton;
  @BindView(R.id.expiration_date_text_view) AppCompatTextView expirationDateTextView;
  @BindView(R.id.expiration_date_clear_button) AppCompatImageView expirationDateClearButton;
  @BindView(R.id.user_admin_spinner) AppCompatSpinner userAdminSpinner;
  @BindView(R.id.notifications_layout) LinearLayout notificationsLayout;
  @BindView(R.id.notification_spinner) AppCompatSpinner notificationSpinner;
  @BindView(R.id.start_date_input_group) LinearLayout startDateLayout;
  @BindView(R.id.expiration_date_input_group) LinearLayout expirationDateLayout;
  @BindView(R.id.delete_user_button) AppCompatButton deleteUserButton;

  /**
   * Last key state the server confirmed. Each successful update replaces it with the response
   * body, so the failure callbacks redraw from it.
   */
  private Key key;
  /**
   * Held so the anonymous callbacks can build toasts and dialogs without qualifying the outer
   * instance.
   */
  private Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.key_user_layout);
    ButterKnife.bind(this);
    context = this;

    Bundle extras = getIntent().getExtras();
    // The key is looked up by the id passed in the "key_id" extra.
    key = Key.findById(extras.getString("key_id"));
    if (key == null || key.getLock() == null) {
      finish();
    }
    setupToolbar(toolbar, R.string.title_user_profile, true);
    setupAdminSpinner();
    setupNotificationSpinner();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the screen, so changes saved while another screen was on top are
    // shown.
    refreshUi();
  }

  @OnClick(R.id.start_date_input_group)
  public void startDateClicked() {
    showDatePicker(START_DATE_PICKER_ID);
  }

  @OnClick(R.id.expiration_date_input_group)
  public void expirationDateClicked() {
    showDatePicker(EXPIRATION_DATE_PICKER_ID);
  }

  @OnClick(R.id.delete_user_button)
  public void deleteUserClicked() {
    confirmDeleteUser();
  }

  @OnClick(R.id.start_date_clear_button)
  public void startDateClearClicked() {
    // The cleared value is shown before any request is sent. When the builder yields no parameters
    // for a null start date, no request is made and the text stays cleared.
    showStartDate(null);
    KeyParameters.Builder parametersBuilder = new KeyParameters.Builder();
    parametersBuilder.startDate(null);
    HashMap<String, Object> parameters = parametersBuilder.parameters();
    if (parameters.isEmpty()) {
      return;
    }

    updateKey(parameters, new Callback<Key>() {
      @Override
      public void onResponse(Call<Key> call, Response<Key> response) {
        if (response.isSuccessful()) {
          key = response.body();
          DatabaseSync.saveKeyAsync(key);
        } else if (!ClientUtils.checkUserSessionExpired(LockKeyActivity.this, response.code())) {
          showStartDate(key.getStartDate());
          Toast.makeText(context, R.string.key_starting_update_failed, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Call<Key> call, Throwable t) {
        // There is no response code here, so the view is rolled back and the toast is shown in
        // every case.
        showStartDate(key.getStartDate());
        Toast.makeText(context, R.string.key_starting_update_failed, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @OnClick(R.id.expiration_date_clear_button)
  public void expirationDateClearClicked() {
    // Same flow as clearing the start date, applied to the expiration date with its own failure
    // message.
    showExpirationDate(null);
    KeyParameters.Builder parametersBuilder = new KeyParameters.Builder();
    parametersBuilder.expirationDate(null);
    HashMap<String, Object> parameters = parametersBuilder.parameters();
    if (parameters.isEmpty()) {
      return;
    }

    updateKey(parameters, new Callback<Key>() {
      @Override
      public void onResponse(Call<Key> call, Response<Key> response) {
        if (response.isSuccessful()) {
          key = response.body();
          DatabaseSync.saveKeyAsync(key);
        } else if (!ClientUtils.checkUserSessionExpired(LockKeyActivity.this, response.code())) {
          showExpirationDate(key.getExpirationDate());
          Toast.makeText(context, R.string.key_expiration_update_failed, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Call<Key> call, Throwable t) {
        showExpirationDate(key.getExpirationDate());
        Toast.makeText(context, R.string.key_expiration_update_failed, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void setupAdminSpinner() {
    userAdminSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Spinner index 0 stands for ADMIN and 1 for GUEST. Any role other than GUEST, owner
        // included, maps to 0.
        int previousIndex;
        if (key.getRole() == KeyRole.GUEST) {
          previousIndex = 1;
        } else {
          previousIndex = 0;
        }
        // Selecting the index that already matches key's role sends nothing. This also ends the
        // chain when showRole or the failure rollback calls setSelection and the listener fires
        // again with the previous index.
        if (previousIndex == position) {
          return;
        }

        final KeyRole role;
        if (position == 0) {
          role = KeyRole.ADMIN;
        } else {
          role = KeyRole.GUEST;
        }

        KeyParameters.Builder parametersBuilder = new KeyParameters.Builder();
        parametersBuilder.role(role);
        // Example: key is GUEST (index 1) and the user picks 0, so ADMIN is sent. If that fails,
        // the spinner is set back to 1, which this listener then ignores.
        final int finalPreviousIndex = previousIndex;
        updateKey(parametersBuilder.parameters(), new Callback<Key>() {
          @Override
          public void onResponse(Call<Key> call, retrofit2.Response<Key> response) {
            if (response.isSuccessful()) {
              key = response.body();
              DatabaseSync.saveKeyAsync(key);
            } else if (!ClientUtils.checkUserSessionExpired(LockKeyActivity.this, response.code())) {
              userAdminSpinner.setSelection(finalPreviousIndex);
              Toast.makeText(context, R.string.key_role_update_failed, Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onFailure(Call<Key> call, Throwable t) {
            userAdminSpinner.setSelection(finalPreviousIndex);
            Toast.makeText(context, R.string.key_role_update_failed, Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
      }
    });
  }

  private void setupNotificationSpinner() {
    notificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position,long l) {
        // The notification choice is stored per signed-in user, keyed by that user's email. When
        // no user is signed in, nothing is stored or sent.
        User user = User.getCurrentUser();
        if (user != null) {
          GeofencePrefs geofencePrefs = new GeofencePrefs(user.getEmail(), context, null);

          if (key.getLock() != null) {
            // A lock users setting that differs from the chosen key setting is overwritten with 3
            // (each key uses its own setting).
            if(geofencePrefs.getLockUsersNotificationSetting(key.getLock().getId()) != position){
              geofencePrefs.putLockUsersNotificationSetting(key.getLock().getId(), 3);
            }
          }

          // The spinner position itself is the stored value and the value sent below. The order of
          // the spinner entries must therefore match the setting numbers that
          // loadNotificationSetting reads back as positions.
          geofencePrefs.putNotificationSetting(key.getId(), position);

          // The same value is sent to OneSignal as a tag named by the key id.
          OneSignal.sendTag(key.getId(), String.valueOf(position));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
      }

    });
  }

  private void refreshUi() {
    // Nothing is drawn when the key has no user.
    User user = key.getUser();
    if (user != null) {
      loadAvatar(user.getAvatarUrl());
      setUserName(user.getFullName());
      updateDeleteButton();
      // Must run before showStartDate and showExpirationDate, which read the layouts' enabled
      // state to decide whether the clear buttons appear.
      updateDateInputs();
      showStartDate(key.getStartDate());
      showExpirationDate(key.getExpirationDate());
      showRole(key.getRole());
      loadNotificationSetting();
      updateAdminSpinnerEnabled();
      // The notification choice is hidden when the shown key belongs to the signed-in user.
      notificationsLayout.setVisibility(user.getId().equals(SessionManager.getUserUuid()) ? View.GONE
          : View.VISIBLE);
    }
  }

  private void loadAvatar(Uri profileImageUri) {
    ImageLoader.load(profileImageUri, avatarImageView, R.drawable.ic_avatar_placeholder_large);
    ImageLoader.loadBlurred(profileImageUri, blurredAvatarImageView);
  }

  private void setUserName(String fullName) {
    if (fullName != null) {
      userNameTextView.setText(fullName);
    } else {
      userNameTextView.setText("");
    }
  }

  /**
   * Delete is offered only when the signed-in user's key on this lock outranks the shown key. An
   * owner may delete any non-owner key; an admin may delete only keys that are neither owner nor
   * admin. Example: an admin viewing another admin's key sees no button.
   */
  private void updateDeleteButton() {
    Lock lock = key.getLock();
    if (lock != null) {
      Key userKey = lock.getKeyForUser(SessionManager.getUserUuid());
      if (userKey != null &&
          ((userKey.isOwner() && !key.isOwner()) ||
              (userKey.isAdmin() && !key.isOwnerOrAdmin()))) {
        deleteUserButton.setVisibility(View.VISIBLE);
      } else {
        deleteUserButton.setVisibility(View.GONE);
      }
    } else {
      deleteUserButton.setVisibility(View.GONE);
    }
  }

  /**
   * With a date, the clear button appears only if the input is enabled, so users who may not edit
   * dates never see it. With null, the no-date text is shown and the button is hidden.
   */
  private void showStartDate(Date startDate) {
    if (startDate != null) {
      startDateTextView.setText(DateFormatter.format(R.string.group_row_date_time_format, startDate));
      if (startDateLayout.isEnabled()) {
        startDateClearButton.setVisibility(View.VISIBLE);
      } else {
        startDateClearButton.setVisibility(View.GONE);
      }
    } else {
      startDateTextView.setText(R.string.no_date_set);
      startDateClearButton.setVisibility(View.GONE);
    }
  }

  /**
   * Mirrors showStartDate for the expiration field and its clear button.
   */
  private void showExpirationDate(Date expirationDate) {
    if (expirationDate != null) {
      expirationDateTextView.setText(DateFormatter.format(R.string.group_row_date_time_format,
          expirationDate));
      if (expirationDateLayout.isEnabled()) {
        expirationDateClearButton.setVisibility(View.VISIBLE);
      } else {
        expirationDateClearButton.setVisibility(View.GONE);
      }
    } else {
      expirationDateTextView.setText(R.string.no_date_set);
      expirationDateClearButton.setVisibility(View.GONE);
    }
  }

  private void showRole(KeyRole role) {
    // GUEST selects index 1 and any other role selects index 0, matching the admin spinner
    // listener's mapping.
    int index = 0;
    if (role == KeyRole.GUEST) {
      index = 1;
    }
    userAdminSpinner.setSelection(index);
  }

  private void loadNotificationSetting() {
    User user = User.getCurrentUser();
    if (user != null) {
      GeofencePrefs geofencePrefs = new GeofencePrefs(user.getEmail(), context, null);
      // The stored setting is used directly as the spinner position.
      int setting = geofencePrefs.getNotificationSetting(key.getId());
      notificationSpinner.setSelection(setting);
    }
  }

  /**
   * Uses the same rank rule as updateDeleteButton. When the key has no lock, the inputs keep
   * whatever enabled state they already had.
   */
  private void updateDateInputs() {
    Lock lock = key.getLock();
    if (lock != null) {
      Key userKey = lock.getKeyForUser(SessionManager.getUserUuid());
      if (userKey != null && userKey.isOwner() && !key.isOwner()) {
        setDateInputsEnabled(true);
      } else if (userKey != null && userKey.isAdmin() && !key.isOwnerOrAdmin()) {
        setDateInputsEnabled(true);
      } else {
        setDateInputsEnabled(false);
      }
    }
  }

  private void setDateInputsEnabled(boolean enabled) {
    KeyboardUtils.setViewEnabled(startDateLayout, enabled);
    KeyboardUtils.setViewEnabled(expirationDateLayout, enabled);
  }

  /**
   * Only an owner may change the role of a key that is not an owner's. Admins see the spinner
   * disabled.
   */
  private void updateAdminSpinnerEnabled() {
    Lock lock = key.getLock();
    if (lock != null) {
      Key userKey = lock.getKeyForUser(SessionManager.getUserUuid());
      if (userKey != null && userKey.isOwner() && !key.isOwner()) {
        userAdminSpinner.setEnabled(true);
      } else {
        userAdminSpinner.setEnabled(false);
      }
    }
  }

  private void showDatePicker(final int dateField) {
    FragmentManager fm = getSupportFragmentManager();
    // The picker opens on today's date, and the allowed range starts at 1900-01-01 with no upper
    // bound. Choosing a day sends nothing yet; it only opens the time picker with the same field
    // tag.
    Calendar calendar = Calendar.getInstance();
    CalendarDatePickerDialogFragment datePickerBuilder =
        CalendarDatePickerDialogFragment.newInstance(new CalendarDatePickerDialogFragment.OnDateSetListener() {
          @Override
          public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int month, int day) {
            showTimePicker(dateField, year, month, day);
          }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    datePickerBuilder.setDateRange(new MonthAdapter.CalendarDay(1900, 1, 1), null);
    datePickerBuilder.show(fm, "datePickerDialog");
  }

  private void showTimePicker(final int dateField, final int year, final int month, final int day) {
    Calendar calendar = Calendar.getInstance();
    RadialTimePickerDialogFragment radialTimePickerDialogFragment =
        RadialTimePickerDialogFragment.newInstance(new RadialTimePickerDialogFragment.OnTimeSetListener() {
          @Override
          public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
            KeyParameters.Builder parametersBuilder = new KeyParameters.Builder();
            // The picked year, month and day come straight from the date picker and are combined
            // with the hour and minute in the device's default time zone. set does not touch
            // seconds or milliseconds, so those keep the values from the moment this calendar was
            // created.
            GregorianCalendar tempCalendar = new GregorianCalendar();
            tempCalendar.set(year, month, day, hourOfDay, minute);
            Date theDate = new Date(tempCalendar.getTimeInMillis());
            // The new date is shown at once. If dateField matches neither tag, nothing is shown or
            // set.
            if (dateField == START_DATE_PICKER_ID) {
              showStartDate(theDate);
              parametersBuilder.startDate(theDate);
            } else if (dateField == EXPIRATION_DATE_PICKER_ID) {
              showExpirationDate(theDate);
              parametersBuilder.expirationDate(theDate);
            }

            HashMap<String, Object> parameters = parametersBuilder.parameters();
            if (parameters.isEmpty()) {
              return;
            }

            updateKey(parameters, new Callback<Key>() {
              @Override
              public void onResponse(Call<Key> call, Response<Key> response) {
                if (response.isSuccessful()) {
                  key = response.body();
                  DatabaseSync.saveKeyAsync(key);
                } else if (!ClientUtils.checkUserSessionExpired(LockKeyActivity.this, response.code())) {
                  // update_failed is only the message for a tag that matches neither field. Each
                  // real field rolls back to key's confirmed value and uses its own message.
                  String message = getString(R.string.update_failed);
                  if (dateField == START_DATE_PICKER_ID) {
                    showStartDate(key.getStartDate());
                    message = getString(R.string.key_starting_update_failed);
                  } else if (dateField == EXPIRATION_DATE_PICKER_ID) {
                    showExpirationDate(key.getExpirationDate());
                    message = getString(R.string.key_expiration_update_failed);
                  }
                  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
              }

              @Override
              public void onFailure(Call<Key> call, Throwable t) {
                String message = getString(R.string.update_failed);
                if (dateField == START_DATE_PICKER_ID) {
                  showStartDate(key.getStartDate());
                  message = getString(R.string.key_starting_update_failed);
                } else if (dateField == EXPIRATION_DATE_PICKER_ID) {
                  showExpirationDate(key.getExpirationDate());
                  message = getString(R.string.key_expiration_update_failed);
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
              }
            });
          }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(context));
    radialTimePickerDialogFragment.show(getSupportFragmentManager(), "timePickerDialog");
  }

  private void updateKey(HashMap<String, Object> parameters, Callback<Key> callback) {
    // With no client, an error dialog is shown and the callback is never called, so a change
    // already drawn on screen stays until the next refreshUi.
    QuavilorClient client = QuavilorApplication.getClient();
    if (client == null) {
      DialogUtils.showErrorDialog(context);
      return;
    }

    String lockId;
    // The lock id comes from the key's lock, or else from the session's lock id. When neither
    // exists, the method returns without a request and the callback never runs.
    Lock lock = key.getLock();
    if (lock != null) {
      lockId = lock.getId();
    } else if (SessionManager.getLockUuid() != null) {
      lockId = SessionManager.getLockUuid();
    } else {
      return;
    }

    Call<Key> call = client.updateKey(lockId, key.getId(), parameters);
    call.enqueue(callback);
  }

  public void confirmDeleteUser() {
    // A key without a user shows an error dialog. A key without a lock does nothing, since the
    // confirmation message needs the lock name.
    User user = key.getUser();
    if (user == null) {
      DialogUtils.showErrorDialog(context);
      return;
    }

    Lock lock = key.getLock();
    if (lock != null) {
      String message = getString(R.string.dialog_message_confirm_delete_key, user.getDisplayName(),
          lock.getName());
      DialogUtils.showConfirmDialog(this, message, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // deleteKey runs only after the user confirms.
          deleteKey();
        }
      });
    }
  }

  public void deleteKey() {
    QuavilorClient client = QuavilorApplication.getClient();
    if (client == null) {
      DialogUtils.showErrorDialog(context);
      return;
    }

    // The progress dialog is dismissed first in both callbacks, so it is closed whatever the
    // request's outcome.
    final android.support.v7.app.AlertDialog progressDialog = DialogUtils.createProgressDialog(
        context, getResources().getString(R.string.dialog_message_deleting_key),
        false);
    progressDialog.show();

    Call<Key> call = client.deleteKey(key.getLock().getId(), key.getId());
    call.enqueue(new Callback<Key>() {
      @Override
      public void onResponse(retrofit2.Call<Key> call, Response<Key> response) {
        progressDialog.dismiss();
        // Success removes the local copy and closes the screen. Otherwise an error is shown only
        // when the session has not expired and the activity is not already closing.
        if (response.isSuccessful()) {
          DatabaseSync.deleteAsync(key);
          finish();
        } else if (!ClientUtils.checkUserSessionExpired(LockKeyActivity.this, response.code()) &&
            !isFinishing()) {
          DialogUtils.showResponseError(context, response);
        }
      }

      @Override
      public void onFailure(Call<Key> call, Throwable t) {
        progressDialog.dismiss();
        // As in onResponse, no error dialog is shown on an activity that is already closing.
        if (!isFinishing()) {
          DialogUtils.showErrorDialog(context);
        }
      }
    });
  }

}
