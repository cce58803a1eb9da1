/*
 * Lets a user who is not logged in pick photos of a lock, enter an email address, and upload both
 * in one multipart request for a compatibility check. Picked files go from the image picker
 * through onActivityResult into addPhoto, which shows a PhotoItemView in the flow layout and
 * appends the file to selectedPhotos; deleting a tile removes it from both. The send button and
 * the keyboard's Done action both call submitCompatibilityCheck, which validates the input before
 * posting and then shows the server's message or an error dialog. Storage permission goes through
 * EasyPermissions, and a grant re-enters addPhotoClicked through request code 1006.
 */
package com.quavilor.android.activities.welcome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.controls.view.PhotoItemView;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImagePicker;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.blur.AvatarTransformation;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.BaseResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apmem.tools.layouts.FlowLayout;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

public class CompatibilityActivity extends BaseActivity implements PhotoItemView.OnDeleteClickListener, EasyPermissions.PermissionCallbacks {

  @BindView(R.id.root_view)
  LinearLayout rootView;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.photo_flow_layout)
  FlowLayout photoFlowLayout;
  @BindView(R.id.email_edit_text)
  AppCompatEditText emailEditText;

  private Context activityContext;
  /**
   * Holds the files in the order they were added. It mirrors the PhotoItemViews in photoFlowLayout
   * and is exactly what gets uploaded.
   */
  private List<File> selectedPhotos;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.compatibility_layout);
    // Must follow setContentView so the required views exist when ButterKnife looks them up.
    ButterKnife.bind(this);

    activityContext = this;
    selectedPhotos = new ArrayList<>();
    setupToolbar(toolbar, R.string.title_check_compatibility, true);
    setupEmailEditor();

    tracker.setScreenName("Compatibility");
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected boolean requiresLogin() {
    return false;
  }

  @OnClick(R.id.send_button)
  public void sendClicked() {
    submitCompatibilityCheck();
  }

  /**
   * The annotation makes EasyPermissions call this method again once the request with code 1006 is
   * granted. That way the same method both asks for permission and then opens the picker.
   */
  @AfterPermissionGranted(1006)
  @OnClick(R.id.add_photo_image_view)
  public void addPhotoClicked() {
    // Without read access, the picker is not opened. The rationale is shown with the request and
    // the method returns, leaving the retry to the annotation above.
    if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
      String rationale = getResources().getString(R.string.storage_description_photo);
      EasyPermissions.requestPermissions(this,
          rationale,
          1006,
          android.Manifest.permission.READ_EXTERNAL_STORAGE);
      return;
    }

    ImagePicker.pickImage(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // This runs for every activity result. addPhoto ignores a null file, so a result that yields
    // no file adds nothing.
    File selectedPhoto = ImagePicker.getPickedFile(this, requestCode, resultCode, data);
    addPhoto(selectedPhoto);

    super.onActivityResult(requestCode, resultCode, data);
  }

  private void setupEmailEditor() {
    emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the Done action submits and consumes the event. Other actions return false so the
        // editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitCompatibilityCheck();
          handled = true;
        }
        return handled;
      }
    });
  }

  private void addPhoto(File file) {
    if (file == null) {
      return;
    }
    final PhotoItemView view = new PhotoItemView(this, file);
    view.setText(file.getName());
    // Picasso loads the thumbnail asynchronously with AvatarTransformation. The file is recorded
    // in selectedPhotos right away, before the image appears.
    Picasso.with(activityContext)
        .load(Uri.fromFile(file))
        .transform(new AvatarTransformation())
        .into(view.getPhotoImageView());
    view.setDeleteClickListener(this);
    photoFlowLayout.addView(view);
    selectedPhotos.add(file);
  }

  @Override
  public void onDeleteClicked(View view) {
    // The view leaves the layout before the type check, but only a PhotoItemView's file is dropped
    // from selectedPhotos. List.remove drops the first equal File if the same file was added
    // twice.
    photoFlowLayout.removeView(view);
    if (view instanceof PhotoItemView) {
      PhotoItemView photoItemView = (PhotoItemView) view;
      selectedPhotos.remove(photoItemView.getFile());
    }
  }

  private void submitCompatibilityCheck() {
    // Hides the keyboard before any of the dialogs below can appear.
    KeyboardUtils.hideKeyboard(this, rootView);

    // Checks run in this order: network, at least one photo, then a non-empty address matching
    // Patterns.EMAIL_ADDRESS. The first failure shows its dialog and stops without sending.
    if (!NetworkUtils.isNetworkAvailable()) {
      DialogUtils.showNoConnectionDialog(activityContext);
      return;
    }

    if (selectedPhotos.isEmpty()) {
      DialogUtils.showErrorDialog(this, DateFormatter.getResourceString(R.string.dialog_message_select_a_photo_of_lock));
      return;
    }

    String providedEmail = emailEditText.getText().toString().trim();
    if (providedEmail.isEmpty() ||
        !Patterns.EMAIL_ADDRESS.matcher(providedEmail).matches()) {
      DialogUtils.showErrorDialog(this, DateFormatter.getResourceString(R.string.dialog_message_invalid_email));
      return;
    }

    // Each selected file becomes one form part under the shared name "photos[]". For example,
    // three photos give a three-element array in list order.
    MultipartBody.Part[] parts = new MultipartBody.Part[selectedPhotos.size()];
    int index = 0;
    for (File file : selectedPhotos) {
      RequestBody requestFile =
          RequestBody.create(MediaType.parse("multipart/form-data"), file);
      MultipartBody.Part body =
          MultipartBody.Part.createFormData("photos[]", file.getName(), requestFile);
      parts[index] = body;
      index++;
    }

    HashMap<String, Object> params = new HashMap<>();
    // Sent with the parts, the trimmed email and AppConfig.apiKeys to checkCompatibility.
    params.put("base64", true);

    final AlertDialog progress =
        DialogUtils.createProgressDialog(activityContext,
            getString(R.string.dialog_message_sending_photos),
            false);
    progress.show();

    QuavilorClient client = QuavilorApi.createService(QuavilorClient.class);
    // enqueue runs the call asynchronously. Both callbacks dismiss the progress dialog first, and
    // they show a result dialog only if the activity is not finishing.
    client.checkCompatibility(parts, providedEmail, AppConfig.apiKeys, params)
        .enqueue(new retrofit2.Callback<BaseResponse>() {
          @Override
          public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            progress.dismiss();
            if (response.isSuccessful()) {
              if (!CompatibilityActivity.this.isFinishing()) {
                DialogUtils.showMessageDialog(activityContext, response.body().message);
              }
            } else {
              if (!CompatibilityActivity.this.isFinishing()) {
                DialogUtils.showResponseErrorDialog(activityContext, response);
              }
            }
          }

          @Override
          public void onFailure(Call<BaseResponse> call, Throwable t) {
            progress.dismiss();
            if (!CompatibilityActivity.this.isFinishing()) {
              DialogUtils.showFailureDialog(activityContext);
            }
          }
        });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    // Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted re-entry. The two
    // callbacks below are intentionally empty.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {}

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {}

}
