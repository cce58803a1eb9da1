/*
 * Drives a home-screen widget that locks or unlocks a chosen lock. Widget ids map to lock ids in
 * shared preferences, and updateWidgets draws each widget from its lock. Button taps come back as
 * broadcasts to onReceive and handleAction, and a command goes out only on the second tap within
 * 500 ms, over the API or else Bluetooth. showProgress then disables the buttons until
 * refreshButtons or blinkButton re-enables them. Per-widget tap flags are kept in shared
 * preferences, since each broadcast may reach a new provider instance.
 */
package com.quavilor.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.bluetooth.sense.SenseConnection;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockButtonType;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.helpers.GeofenceAnalytics;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.QuavilorClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuavilorWidgetProvider extends AppWidgetProvider {
    /**
     * Custom actions set on the button intents; onReceive sends them to handleAction.
     */
    private static final String ACTION_LOCK_CLICKED = "action_lock_clicked";
    private static final String ACTION_UNLOCK_CLICKED = "action_unlock_clicked";

    /**
     * Redraws every placed instance of this provider's widget outside an update broadcast, by
     * asking the manager for all of its ids.
     */
    public static void updateAllWidgets(Context context) {
        ComponentName componentName = new ComponentName(context, QuavilorWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the full layout for each id and replaces the widget with updateAppWidget, so anything
     * left by earlier partial updates, such as a progress view or removed click intents, is reset.
     * An empty id array does nothing.
     */
    private static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            Lock lock = findLock(context, appWidgetId);

            // With no mapped lock, or one findLock can't resolve, both buttons and both progress
            // views are hidden and the click intents removed.
            if (lock == null) {
                views.setTextViewText(R.id.widget_lock_name_text_view, context.getString(R.string.widget_lock_not_found));
                views.setViewVisibility(R.id.widget_unlock_button, View.GONE);
                views.setViewVisibility(R.id.widget_lock_button, View.GONE);
                views.setViewVisibility(R.id.widget_unlock_progress, View.GONE);
                views.setViewVisibility(R.id.widget_lock_progress, View.GONE);

                views.setOnClickPendingIntent(R.id.widget_unlock_button, null);
                views.setOnClickPendingIntent(R.id.widget_lock_button, null);
            } else {
                views.setTextViewText(R.id.widget_lock_name_text_view, lock.getName());
                views.setOnClickPendingIntent(R.id.widget_unlock_button, createActionIntent(context, appWidgetId, ACTION_UNLOCK_CLICKED));
                views.setOnClickPendingIntent(R.id.widget_lock_button, createActionIntent(context, appWidgetId, ACTION_LOCK_CLICKED));
                views.setViewVisibility(R.id.widget_unlock_button, View.VISIBLE);

                // A lock with the UNLOCK button type shows only the unlock button; any other type
                // also shows the lock button container.
                if (lock.getButtonType() == LockButtonType.UNLOCK) {
                    views.setViewVisibility(R.id.widget_lock_button_container, View.GONE);
                } else {
                    views.setViewVisibility(R.id.widget_lock_button_container, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_lock_button, View.VISIBLE);
                }

                views.setViewVisibility(R.id.widget_unlock_progress, View.GONE);
                views.setViewVisibility(R.id.widget_lock_progress, View.GONE);

                // Both tap flags are cleared so a tap from before the redraw can't count as the
                // first of a double tap.
                SharedPreferences.Editor editor = context.getSharedPreferences("quavilor_widget_" + appWidgetId, Context.MODE_PRIVATE).edit();
                editor.putInt("unlock_click", 0);
                editor.putInt("lock_click", 0).apply();
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A broadcast with no action is dropped and never reaches the superclass.
        if (action != null) {
            // The two button actions are handled here; the framework's broadcasts go on to
            // AppWidgetProvider, which calls onUpdate.
            if (action.equals(ACTION_UNLOCK_CLICKED) || action.equals(ACTION_LOCK_CLICKED)) {
                handleAction(context, intent);
            } else {
                super.onReceive(context, intent);
            }
        }
    }

    private void handleAction(final Context context, Intent intent) {
        final int widgetId = getWidgetId(intent);
        final Lock lock = findLock(context, widgetId);

        if (lock == null) {
            return;
        }

        LockState state = null;

        if (ACTION_UNLOCK_CLICKED.equals(intent.getAction())) {
            state = LockState.UNLOCK;
        } else if (ACTION_LOCK_CLICKED.equals(intent.getAction())) {
            state = LockState.LOCK;
        }

        if (state != null) {
            final String prefsName = "quavilor_widget_" + widgetId;
            // A command is only sent on a second tap within the click window below
            boolean shouldFireCommand = (state == LockState.UNLOCK)
                    ? (context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("unlock_click", 0) == 1)
                    : (context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("lock_click", 0) == 1);

            // Example: a tap at 0 ms finds the flag at 0 and only sets it; a tap at 300 ms finds
            // it at 1 and sends. Once a command goes out, showProgress removes the click intents,
            // so no third tap arrives until the result.
            if (shouldFireCommand) {
                sendLockCommand(context, widgetId, lock, state);
            }

            final LockState finalState = state;
            // The flag is raised and lowered on a separate thread so the 500 ms window doesn't
            // block the receiver; commit writes synchronously on that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (finalState == LockState.UNLOCK) {
                            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("unlock_click", 1).commit();
                        } else {
                            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("lock_click", 1).commit();
                        }
                        // Waiting on the thread's own monitor, which nothing notifies, acts as a
                        // 500 ms sleep before the flag is cleared.
                        synchronized (this) {
                            wait(500);
                        }
                        if (finalState == LockState.UNLOCK) {
                            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("unlock_click", 0).commit();
                        } else {
                            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("lock_click", 0).commit();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }.start();
        }
    }

    /**
     * With no extras this returns 0, and a missing extra gives INVALID_APPWIDGET_ID, which is also
     * 0, so findLock returns null in both cases.
     */
    private int getWidgetId(Intent intent) {
        Bundle extras = intent.getExtras();
        int appWidgetId = 0;

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        return appWidgetId;
    }

    /**
     * Reads the lock id stored under the widget id's string in the QuavilorWidget preferences and
     * resolves it with Lock.findById; an invalid id or an unmapped widget gives null.
     */
    private static Lock findLock(Context context, int widgetId) {
        Lock lock = null;

        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            SharedPreferences preferences = context.getSharedPreferences("QuavilorWidget", Context.MODE_PRIVATE);

            String lockId = preferences.getString(String.valueOf(widgetId), null);

            if (lockId != null) {
                lock = Lock.findById(lockId);
            }
        }

        return lock;
    }

    protected static PendingIntent createActionIntent(Context context, int appWidgetId, String actionName) {
        Intent intent = new Intent(context, QuavilorWidgetProvider.class);
        intent.setAction(actionName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as request code keeps each widget's PendingIntent separate, because
        // extras don't count when Android matches intents; the two actions already differ. With
        // flags 0, a matching existing PendingIntent is reused.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }

    /**
     * The API is preferred when the network is up, the lock reports connected and the application
     * has a client, with Bluetooth as the fallback. With neither, nothing is sent and no progress
     * is shown.
     */
    private void sendLockCommand(Context context, int widgetId, final Lock lock, final LockState state) {
        if (NetworkUtils.isNetworkAvailable() && lock.getConnected() && QuavilorApplication.getClient() != null) {
            sendViaApi(context, widgetId, lock, state);
        } else if (lock.supportBle() && BluetoothSupport.isBluetoothReady(context)) {
            sendViaBluetooth(context, widgetId, lock, state);
        } else {
            // Returning here skips showProgress, so the buttons stay enabled when no channel is
            // usable.
            return;
        }

        showProgress(context, widgetId, state);
    }

    private void sendViaBluetooth(final Context context, final int widgetId, final Lock lock, LockState state) {
        // Every listener outcome ends in refreshButtons, so the buttons are re-enabled whether the
        // scan succeeds or times out.
        final SenseConnection senseConnection = new SenseConnection(context, lock, new SenseConnection.SenseListener() {
            @Override
            public void onStateChanged(LockState state) {
                onLockStateChanged(context, widgetId, lock, state);
            }

            @Override
            public void onListenerTimeout() {
                refreshButtons(context, widgetId, false, null);
            }

            @Override
            public void onTimeout() {
                refreshButtons(context, widgetId, false, null);
            }
        });
        // Scans for the lock to apply the requested state, with 15000 as the limit.
        senseConnection.startScanFor(state, 15000);
    }

    private void sendViaApi(final Context context, final int widgetId, final Lock lock, LockState state) {
        QuavilorClient quavilorClient = QuavilorApplication.getClient();

        if (quavilorClient == null) {
            return;
        }

        quavilorClient.updateLock(lock.getId(), state.toString()).enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {

                if (response.isSuccessful()) {
                    // The blinked button follows the state the server returns, not the one
                    // requested.
                    onLockStateChanged(context, widgetId, lock, response.body().getState());
                } else {
                    // An error status and a network failure both re-enable the buttons without
                    // blinking.
                    refreshButtons(context, widgetId, false, null);
                }
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                refreshButtons(context, widgetId, false, null);
            }
        });
    }

    /**
     * Shows only the progress view for the requested state and removes both click intents through
     * a partial update, so further taps do nothing while the command runs.
     */
    private void showProgress(Context context, int widgetId, LockState state) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        if (state == LockState.UNLOCK) {
            views.setViewVisibility(R.id.widget_unlock_progress, View.VISIBLE);
        } else if (state == LockState.LOCK) {
            views.setViewVisibility(R.id.widget_lock_progress, View.VISIBLE);
        }
        views.setOnClickPendingIntent(R.id.widget_unlock_button, null);
        views.setOnClickPendingIntent(R.id.widget_lock_button, null);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }

    /**
     * Public callback used by both the Bluetooth listener and the API response; refreshes the
     * buttons as a success and records the event for analytics.
     */
    public void onLockStateChanged(Context context, int widgetId, Lock lock, LockState state) {
        refreshButtons(context, widgetId, true, state);
        GeofenceAnalytics.trackWidget(lock, state);
    }

    /**
     * On failure or a null state, the click intents are restored at once; on success they come
     * back only when blinkButton finishes. The progress views are hidden either way.
     */
    private void refreshButtons(Context context, int widgetId, boolean success, LockState state) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setViewVisibility(R.id.widget_unlock_progress, View.GONE);
        views.setViewVisibility(R.id.widget_lock_progress, View.GONE);

        if (success && state != null) {
            blinkButton(context, widgetId, state, 3);
        } else {
            views.setOnClickPendingIntent(R.id.widget_unlock_button, createActionIntent(context, widgetId, ACTION_UNLOCK_CLICKED));
            views.setOnClickPendingIntent(R.id.widget_lock_button, createActionIntent(context, widgetId, ACTION_LOCK_CLICKED));
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }

    /**
     * Recursive: with times 3, each round hides the button after 80 ms and shows it 80 ms later,
     * giving three blinks in about 480 ms. The call with times 0 then restores both click intents.
     */
    private void blinkButton(final Context context, final int widgetId, final LockState state, final int times) {
        if (times < 1) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setOnClickPendingIntent(R.id.widget_unlock_button, createActionIntent(context, widgetId, ACTION_UNLOCK_CLICKED));
            views.setOnClickPendingIntent(R.id.widget_lock_button, createActionIntent(context, widgetId, ACTION_LOCK_CLICKED));

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
        } else {
            final int buttonId = (state == LockState.UNLOCK) ? R.id.widget_unlock_button : R.id.widget_lock_button;

            // A handler on the main looper gives the delays a looper to run on, whatever thread
            // calls this.
            final Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setButtonVisibility(View.INVISIBLE, context, buttonId, widgetId);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setButtonVisibility(View.VISIBLE, context, buttonId, widgetId);
                            blinkButton(context, widgetId, state, times - 1);
                        }
                    }, 80);
                }
            }, 80);
        }
    }

    /**
     * A partial update changes only this view's visibility and leaves the rest of the widget as it
     * is.
     */
    private void setButtonVisibility(int visibility, Context context, int buttonId, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setViewVisibility(buttonId, visibility);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }
}
