/*
 * Lets the user choose which of their locks an app widget controls when the launcher adds it.
 * onCreate reads the widget id, marks the result cancelled, then either fills a spinner with the
 * current user's lock names or shows an alert when nobody is signed in. Picking an item stores the
 * matching Lock. The confirm button writes a widget id to lock id pair into the QuavilorWidget
 * preferences, refreshes the widgets through QuavilorWidgetProvider and returns RESULT_OK carrying
 * the widget id.
 */
package com.quavilor.android.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class QuavilorWidgetConfigureActivity extends BaseActivity {

    private Context appContext;
    /**
     * Used both as the preference key, in its decimal string form, and as the id returned to the
     * launcher.
     */
    private int widgetId;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lock_spinner)
    AppCompatSpinner lockSpinner;

    private User currentUser;
    /**
     * Set only by the spinner listener, and saveWidgetSelection reads its id, so a selection has
     * to exist before confirming.
     */
    private Lock selectedLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_configure_layout);

        ButterKnife.bind(this);

        appContext = this;

        readWidgetIdFromIntent(getIntent());

        setupToolbar(toolbar, R.string.app_name, false);


        //cancel by default so the widget is not added if the configuration is abandoned
        setResult(RESULT_CANCELED);

        loadCurrentUser();

        // With a user present, the spinner is filled even when validateUserLocks has just shown
        // its no-locks alert; that alert closes the activity when dismissed.
        if(currentUser  != null) {
            validateUserLocks();

            setupLockSpinner();
        }
        else {
            // Dismissing this alert closes the activity with the result still cancelled.
            DialogUtils.showAlert(appContext,
                    "Widget Setup Failed",
                    "You must be logged in the Quavilor in order to add widgets.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
        }

    }

    @OnClick(R.id.confirm_button)
    public void confirmButtonClicked() {
        saveAndFinish();
    }

    /**
     * Returns false, and the case with no user is handled instead by the alert in onCreate.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Reads the id of the widget being configured from the Intent passed by the launcher
     */

    private void readWidgetIdFromIntent(Intent intent){
        // Find the widget id from the intent.
        Bundle extras = intent.getExtras();
        // Bundle.getInt returns 0 when the extra is absent.
        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    }

    private void loadCurrentUser() {
        currentUser = User.getCurrentUser();
    }

    /**
     * Checks if the user is logged in and if user has at least one lock associated to its account
     */
    private void validateUserLocks() {
        if(currentUser == null){
            DialogUtils.showAlert(appContext,"Authentication Error", "You must be logged in the Quavilor app in order to use this widget.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }else if(currentUser.getLocks().isEmpty()){
            // Either alert finishes the activity when dismissed, which leaves the cancelled result
            // from onCreate in place.
            DialogUtils.showAlert(appContext,"Failed", "You must have at least one Quavilor in your account", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }


    private void setupLockSpinner() {
        // The same list backs both the names and the listener, so a spinner position indexes both;
        // for example, position 2 shows the third name and selects locks.get(2).
        final List<Lock> locks = currentUser.getLocks();
        List<String> lockNameList = buildLockNames(locks);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lockNameList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lockSpinner.setAdapter(dataAdapter);

        lockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedLock = locks.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private List<String> buildLockNames(List<Lock> locks) {
        List<String> lockNameList = new ArrayList<>();
        for (Lock lock : locks) {
            lockNameList.add(lock.getName());
        }
        return lockNameList;
    }

    private void saveAndFinish(){
        // commit writes synchronously, so the mapping is stored before updateAllWidgets runs.
        saveWidgetSelection();

        QuavilorWidgetProvider.updateAllWidgets(appContext);

        Intent resultValue = new Intent();
        // The launcher expects the widget id back with RESULT_OK in order to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @SuppressLint("CommitPrefEdits")
    private void saveWidgetSelection(){
        // One private preferences file serves all widgets, keyed by widget id. For example, widget
        // 42 maps "42" to the chosen lock's id, and reconfiguring that widget overwrites the
        // entry.
        SharedPreferences.Editor preferenceEditor = this.getSharedPreferences("QuavilorWidget", Context.MODE_PRIVATE).edit();
        preferenceEditor.putString(String.valueOf(widgetId), selectedLock.getId());
        preferenceEditor.commit();
    }
}
