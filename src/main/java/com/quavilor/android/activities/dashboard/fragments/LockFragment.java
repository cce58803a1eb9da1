/*
 * Shows one selected lock on the dashboard and lets the user lock or unlock it, either over a
 * bluetooth LE link run by LockBluetoothController or by a server request when the lock has a
 * bridge or phone link. Button taps and ChangeLockStateEvent both go through requestLockState().
 * That method picks a path and starts timers on one Handler. The result arrives through
 * bluetoothCallback, fetchLockState() or onActivityChanged(), ends in applyState(), and is drawn
 * by showStateFeedback(). The lifecycle sets things up in order: onAttach and onCreate pick up the
 * lock and the host, onViewCreated builds the controller and the Handler, onStart draws the
 * layout, onResume starts the connection and onPause stops it. The static sleepingCommands map
 * holds server-deferred commands across fragment instances, and an entry in it replaces the main
 * view with a countdown screen.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.bluetooth.BluetoothCallback;
import com.quavilor.android.bluetooth.LockBluetoothController;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.controls.view.AnimatedButtonBorder;
import com.quavilor.android.model.ChangeLockStateEvent;
import com.quavilor.android.model.entities.Bridge;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.ActivityKind;
import com.quavilor.android.model.types.LockButtonType;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.SleepingCommand;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.Counter;
import com.quavilor.android.other.helpers.ByteEncoder;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.GeofenceEventPrefs;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.helpers.SensePrefs;
import com.quavilor.android.other.response.LockStatusResponse;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.PhoneRequestValid;
import com.quavilor.android.service.wearable.QuavilorWearableListenerService;

import io.codetail.animation.ViewAnimationUtils;

import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockFragment extends Fragment implements DashboardFragmentListener {
    /**
     * Keyed by lock id and shared by every instance of this fragment. An entry blocks the wifi
     * path in canUseWifi() for that lock. Entries are added by a deferred server response or by
     * updateSleepState(), and removed on cancel or when the wake timer in showSleepingScreen()
     * fires.
     */
    public static HashMap<String, SleepingCommand> sleepingCommands = new HashMap<>();
    @BindView(R.id.activity_holder)
    FrameLayout activityHolder;
    @BindView(R.id.activity_icon_frame)
    FrameLayout activityIconFrame;
    @BindView(R.id.address_label)
    TextView addressLabel;
    @BindView(R.id.address_layout)
    LinearLayout addressLayout;
    /**
     * Cast from the host activity in onCreate; a host that does not implement LockFragmentListener
     * fails there with ClassCastException.
     */
    private LockFragmentListener listener;
    /**
     * Created in setupBluetooth() from onViewCreated. Every timer in this class is posted to it,
     * so those methods need the view to have been created first.
     */
    private Handler handler;
    private Runnable connectionTimeout;
    private Lock lock;
    /**
     * The state most recently asked for. onLockStateFetched() compares it with the server's answer
     * to decide success, and the fetch error paths show its opposite.
     */
    private LockState pendingState;
    /**
     * When set, onLockStateChanged() accepts a report even if it equals the stored state; it is
     * cleared there.
     */
    private boolean ignoreStateChange;
    private GeofenceEventPrefs geofenceEventPrefs;
    /**
     * A requested state that has not been sent or answered yet. onAuthenticated() sends it once
     * the link is ready, the wifi response clears it, and the timeout in scheduleStateTimeout()
     * acts only while it still holds the same value.
     */
    private LockState awaitingState;
    private boolean connectionStatusDebugging;
    @BindView(R.id.civAvatarThumbnail)
    AppCompatImageView avatarThumbnail;
    private Context context;
    @BindView(R.id.bluetooth_icon_layout)
    FrameLayout bluetoothIcon;
    /**
     * True between onResume and onPause. startBluetoothScan() does nothing while it is false.
     */
    private boolean resumed;
    @BindView(R.id.connecting_group)
    LinearLayout connectionGroup;
    /**
     * Together with pendingRequestCounter, this limits the wifi path: the counter rises per lock
     * id in requestLockState() and falls in applyState().
     */
    private boolean requestInFlight;
    private Counter pendingRequestCounter;
    @BindView(R.id.ctvActivityIcon)
    AppCompatImageView eventIcon;
    @BindView(R.id.ctvEventTime)
    AppCompatTextView eventTime;
    @BindView(R.id.ctvEventTitle)
    AppCompatTextView eventTitle;
    private LockBluetoothController bluetoothConnector;
    /**
     * The last wifi request. onAuthenticated() cancels it when a queued state goes out over
     * bluetooth instead.
     */
    private Call<Lock> updateCall;
    /**
     * Log entry id of the last command, taken from sendCommand() or onPhoneRequestValid().
     * reportStateChange() sends it with the new state.
     */
    private String logEntryId;
    @BindView(R.id.list_divider)
    View listDivider;
    @BindView(R.id.connecting_message)
    AppCompatTextView mConnectingMessage;
    @BindView(R.id.invalid_layout)
    FrameLayout mInvalidLayout;
    @BindView(R.id.invalid_text_view)
    AppCompatTextView mInvalidTextView;
    @BindView(R.id.dashboard_lock_container)
    LinearLayout mainLockContainer;
    @BindView(R.id.dashboard_lock_one_button_container)
    FrameLayout oneButtonContainer;
    @BindView(R.id.dashboard_lock_one_button_unlock)
    AppCompatImageView oneButtonUnlock;
    @BindView(R.id.dashboard_lock_one_button_unlock_border)
    AnimatedButtonBorder oneButtonUnlockBorder;
    @BindView(R.id.root_view)
    FrameLayout rootView;
    @BindView(R.id.shimmering_bluetooth_icon)
    ShimmerFrameLayout shimmeringBluetoothIcon;
    @BindView(R.id.cancel_button)
    AppCompatButton sleepingCancelButton;
    @BindView(R.id.sleeping_screen)
    LinearLayout sleepingScreen;
    @BindView(R.id.wake_time)
    AppCompatTextView sleepingWakeTimeTextView;
    @BindView(R.id.dashboard_lock_two_button_container)
    LinearLayout twoButtonContainer;
    @BindView(R.id.dashboard_lock_two_button_lock)
    AppCompatImageView twoButtonLock;
    @BindView(R.id.dashboard_lock_two_button_lock_border)
    AnimatedButtonBorder twoButtonLockBorder;
    @BindView(R.id.dashboard_lock_two_button_unlock)
    AppCompatImageView twoButtonUnlock;
    @BindView(R.id.dashboard_lock_two_button_unlock_border)
    AnimatedButtonBorder twoButtonUnlockBorder;
    @BindView(R.id.wifi_icon_layout)
    FrameLayout wifiIcon;
    @BindView(R.id.wifi_icon)
    AppCompatImageView wifiIconImage;
    /**
     * Connection callbacks from LockBluetoothController. Status text is posted through
     * runOnUiThread and is skipped when no FragmentActivity is returned by getActivity().
     */
    private BluetoothCallback bluetoothCallback = new BluetoothCallback() {
        @Override
        public void onDisconnected() {
            // Both flags are cleared before notifyConnected(false), which removes the periodic
            // refreshConnectionTask. Then updateStatusViews() switches the icons back to the wifi
            // or connecting view.
            bluetoothAuthenticating = false;
            bluetoothConnected = false;
            notifyConnected(lock, false);
            updateStatusViews();
            // Status text appears only while connectionStatusDebugging is set. It is cached from
            // isConnectionStatusDebugging() each time onResume() runs.
            if (connectionStatusDebugging) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingMessage.setText("Scanning");
                        }
                    });
                }
            }
        }


        @Override
        public void onConnected() {
            // Only the authenticating flag is set here. bluetoothConnected waits for
            // onAuthenticated(), so requestLockState() can take its queuing branch in the gap when
            // canUseBluetooth() is false.
            bluetoothAuthenticating = true;
            updateStatusViews();
            if (connectionStatusDebugging) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingMessage.setText("Authenticating");
                        }
                    });
                }
            }
        }

        @Override
        public void onAuthenticated(final Lock connectedLock) {
            // The flag is set before notifyConnected() so that call sees a live link and schedules
            // the 50 s refresh.
            bluetoothConnected = true;
            updateIcons(true);
            setConnecting(false);

            notifyConnected(connectedLock, true);

            // A state queued during authentication is sent 200 ms later. Clearing awaitingState
            // afterwards stops the 7 s timeout from showing failure. Any wifi call is cancelled
            // and the server is asked to drop its pending request, so the same command does not
            // run twice.
            if (awaitingState != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startBluetoothCommand(awaitingState);

                        awaitingState = null;

                        if (updateCall != null) {
                            updateCall.cancel();
                            cancelPendingRequest(connectedLock.getId());
                        }
                    }
                }, 200);
            }
        }

        @Override
        public void onLockStateChanged(LockState state, String theLockId) {
            // Only reports for the displayed lock count, and only when they differ from the stored
            // state unless ignoreStateChange is set. applyState(true) stores the state, removing
            // stateTimeoutTask stops the 4 s failure feedback, and the change is then reported to
            // the server and the wearable.
            if (lock.getId().equals(theLockId) && (lock.getState() != state || ignoreStateChange)) {
                ignoreStateChange = false;
                applyState(true, state);
                handler.removeCallbacks(stateTimeoutTask);
                reportStateChange(state);
            }
        }

        @Override
        public void onInitialLockState(final LockState lockState, final String lockId) {
            // The first state read from the lock is stored and saved without feedback, listener
            // call or counter change. The buttons are drawn as in progress, so the one-button
            // unlock stays inactive.
            if (lock != null && lock.getId().equals(lockId) && lock.getState() != lockState) {
                lock.setState(lockState);
                DatabaseSync.saveLockAsync(lock);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateButtons(lockState, true);
                        }
                    });
                }
            }
        }

        @Override
        public void onWaiting() {
            if (connectionStatusDebugging) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingMessage.setText("Waiting");
                        }
                    });
                }
            }
        }

        @Override
        public void onConnecting() {
            if (connectionStatusDebugging) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectingMessage.setText("Connecting");
                        }
                    });
                }
            }
        }
    };

    /**
     * bluetoothAuthenticating stays true after onAuthenticated() and only onDisconnected() clears
     * it, so it means any live link. bluetoothConnected means an authenticated link.
     */
    private boolean bluetoothConnected = false;
    private boolean bluetoothAuthenticating = false;
    /**
     * Posted 5 s after each wifi request to poll the server for the result; onLockStateFetched()
     * removes it once an answer is in.
     */
    private Runnable refreshLockTask = new Runnable() {
        @Override
        public void run() {
            fetchLockState();
        }
    };
    /**
     * Re-sends the connected notice. notifyConnected() posts this again each time it runs with an
     * authenticated link, which gives a 50 s heartbeat until disconnect.
     */
    private Runnable refreshConnectionTask = new Runnable() {
        @Override
        public void run() {
            notifyConnected(lock, true);
        }
    };
    /**
     * For the one-button layout: 1 s after unlock feedback, the button goes back to inactive and
     * the buttons are enabled again.
     */
    private Runnable restoreOneButtonTask = new Runnable() {
        @Override
        public void run() {
            oneButtonUnlock.setActivated(false);

            oneButtonUnlockBorder.setActivated(false);
            setButtonsEnabled(true);
        }
    };
    /**
     * Posted 4 s after each bluetooth command. If no onLockStateChanged() removes it first, it
     * shows failure against the stored state.
     */
    private Runnable stateTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showStateFeedback(false, lock.getState());
        }
    };

    /**
     * Set by onWifiToggle when the bluetooth icon is tapped while wifi is usable, and reset each
     * time onResume() runs. It only has effect while canUseWifi() is true.
     */
    private boolean bluetoothFallback = false;
    /**
     * The process-wide default bus; registration follows the view's lifetime.
     */
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        listener = (LockFragmentListener) getActivity();

        // A per-instance count of wifi requests per lock id, read by canUseWifi().
        pendingRequestCounter = new Counter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_lock_fragment, container, false);
        ButterKnife.bind(this, view);
        // Paired with eventBus.unregister(this) in onDestroyView(). Changing one without the other leaves the bus
        // holding this fragment or misses events.
        eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeLockStateEvent event) {
        // Delivered on the main thread and handled exactly like a button tap.
        requestLockState(event.getLockState());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts with no wifi call in flight. setupBluetooth() must run before anything
        // posts to the handler.
        requestInFlight = false;
        setupActivatedColors();
        setupBluetooth();
        // With no lock from onAttach or from the selection, geofenceEventPrefs stays null, and
        // applyState() then skips the geofence step.
        if (lock == null) {
            lock = Lock.getSelectedLock();
            if (lock == null) {
                return;
            }
        }
        String userId = SessionManager.getUserUuid();
        if (userId != null) {
            geofenceEventPrefs = new GeofenceEventPrefs(context, userId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Android calls onAttach before onCreate, so the lock is known early. The cast requires
        // the host to be a DashboardActivity. onStart later replaces the lock with
        // Lock.getSelectedLock().
        lock = ((DashboardActivity) getActivity()).getSelectedLock();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start re-reads the selection; if there is none, the layout updates are skipped.
        refreshSelectedLock();
        if (lock != null) {
            updateButtonLayout();
            updateSleepState();
            updateAddress();
            updateInvalidKeyMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each run of onResume() starts by preferring bluetooth again.
        bluetoothFallback = false;

        resumed = true;

        // The buttons show UNKNOWN until a real state arrives, and refreshConnection() restarts
        // bluetooth for this lock. Registering with DashboardActivity here, and unregistering in
        // onPause, lets the host forward events only while the fragment is resumed.
        if (lock != null) {
            updateButtons(LockState.UNKNOWN, true);
            updateStatusViews();

            loadLastActivity();
            refreshConnection();
            updateAddress();
            hideDivider();
            connectionStatusDebugging = isConnectionStatusDebugging();
        }

        ((DashboardActivity) getActivity()).registerFragment(LockFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing resumed first keeps any connectionTimeout still queued from starting a new scan
        // after the pause.
        resumed = false;

        ((DashboardActivity) getActivity()).unregisterFragment(LockFragment.this);

        stopBluetooth();
    }

    @OnClick(R.id.dashboard_lock_two_button_lock)
    public void lockClicked() {
        requestLockState(LockState.LOCK);
    }

    @OnClick({R.id.dashboard_lock_two_button_unlock, R.id.dashboard_lock_one_button_unlock})
    public void unlockClicked() {
        // The one-button layout shares this handler with the two-button unlock.
        requestLockState(LockState.UNLOCK);
    }

    @OnClick(R.id.activity_holder)
    public void activityClicked() {
        listener.onActivityClicked();
    }

    @OnClick({R.id.bluetooth_icon_layout, R.id.shimmering_bluetooth_icon})
    public void bluetoothIconClicked() {
        // A tap on either bluetooth icon asks to move to wifi; onWifiToggle() stays on bluetooth
        // when wifi cannot be used.
        onWifiToggle(true);
    }

    @OnClick(R.id.wifi_icon_layout)
    public void wifiIconClicked() {
        onWifiToggle(false);
    }

    private void setupActivatedColors() {
        // Each border gets the colour it shows while activated; the one-button unlock uses the
        // unlock colour.
        twoButtonLockBorder.setActivatedColor(ContextCompat.getColor(context, R.color.lock_activated_color));
        twoButtonUnlockBorder.setActivatedColor(ContextCompat.getColor(context, R.color.unlock_activated_color));
        oneButtonUnlockBorder.setActivatedColor(ContextCompat.getColor(context, R.color.unlock_activated_color));
    }

    private void setupBluetooth() {
        bluetoothConnector = new LockBluetoothController(getActivity());
        bluetoothConnector.setListener(bluetoothCallback);

        handler = new Handler();

        // Runs 10 s after each scan start. It toasts only when no bluetooth, phone or bridge link
        // exists, then calls startBluetoothScan(), which posts it again. The result is a retry
        // loop that lasts while that method's conditions hold.
        connectionTimeout = new Runnable() {
            @Override
            public void run() {
                if (!isBluetoothConnected() && !lock.getPhoneConnected() && !lock.getConnected()) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.connection_failed_try_again, Toast.LENGTH_SHORT).show();
                    }
                }

                startBluetoothScan();
            }
        };
    }

    private void hideDivider() {
        listDivider.setVisibility(View.GONE);
    }

    private void loadLastActivity() {
        // lock.getLastActivity() runs on a new thread and the result is applied on the UI thread.
        // Nothing is drawn if the host is gone or finishing, and a null result hides the row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final com.quavilor.android.model.entities.Activity activity = lock.getLastActivity();
                FragmentActivity mobileActivity = getActivity();
                if (mobileActivity == null || mobileActivity.isFinishing()) {
                    return;
                }
                mobileActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            showActivity(activity);
                        } else {
                            activityHolder.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The avatar comes from the activity's key user when present. Otherwise null goes to
     * showAvatar(), which hands ImageLoader the small placeholder resource.
     */
    public void showActivity(com.quavilor.android.model.entities.Activity activity) {
        if (activity != null) {
            Uri avatarUrl = null;
            if (activity.getKey() != null) {
                User user = activity.getKey().getUser();
                if (user != null && user.getAvatarUrl() != null) {
                    avatarUrl = user.getAvatarUrl();
                }
            }
            showAvatar(avatarUrl);
            setEventTitle(activity.getTitle());
            setEventIcon(activity.getIcon(), activity.getBackground());
            setEventTime(activity.getCreatedAt());
            activityHolder.setVisibility(View.VISIBLE);
        } else {
            activityHolder.setVisibility(View.INVISIBLE);
        }

    }

    public void showAvatar(Uri avatarUrl) {
        ImageLoader.load(avatarUrl, avatarThumbnail, R.drawable.ic_avatar_placeholder_small);
    }

    public void setEventTitle(CharSequence title) {
        eventTitle.setText(title);
    }

    public void setEventIcon(final int iconResource, final int background) {
        Picasso.with(getActivity())
                .load(iconResource)
                .into(eventIcon);

        activityIconFrame.setBackgroundResource(background);
    }

    public void setEventTime(Date date) {
        // The date is formatted with the pattern taken from the lock_activity_date_format string
        // resource.
        String dateStr = DateFormatter.format(R.string.lock_activity_date_format, date);
        eventTime.setText(dateStr);
    }

    private void refreshSelectedLock() {
        lock = Lock.getSelectedLock();
    }

    private void onLockStateFetched(LockState state) {
        // The answer is in, so the pending 5 s poll is dropped.
        handler.removeCallbacks(refreshLockTask);

        // Success needs a request in progress whose target equals the server state. For example,
        // pendingState UNLOCK with a fetched LOCK gives applyState(false, LOCK): the buttons show
        // LOCK and nothing is stored. A null pendingState is never a success.
        boolean success = pendingState != null && pendingState == state;

        applyState(success, state);
    }

    /**
     * Sends a lock or unlock request over bluetooth or wifi.
     */
    private void requestLockState(LockState state) {
        if (lock == null) {
            return;
        }

        // All buttons stay disabled until showStateFeedback() or restoreOneButtonTask enables them
        // again.
        setButtonsEnabled(false);

        // Example: LOCK in the two-button layout animates twoButtonLockBorder. In the one-button
        // UNLOCK layout, oneButtonUnlockBorder is animated for any state.
        AnimatedButtonBorder border = state == LockState.LOCK ? twoButtonLockBorder : twoButtonUnlockBorder;
        AnimatedButtonBorder oneButtonBorder = lock.getButtonType() == LockButtonType.UNLOCK ? oneButtonUnlockBorder : border;
        oneButtonBorder.playAnimation();

        // The paths in order: bluetooth when ready and not switched away; queuing with a 7 s
        // give-up while authenticating; a server request when wifi is usable; and otherwise an
        // error.
        if (canUseBluetooth()) {
            startBluetoothCommand(state);
        } else if (bluetoothAuthenticating) {
            scheduleStateTimeout(state, true);
        } else if (canUseWifi()) {
            pendingRequestCounter.increment(lock.getId());
            sendLockRequest(lock, state);
        } else {
            // Feedback shows the opposite of the request: asking for UNLOCK draws LOCK, whatever
            // the stored state.
            showStateFeedback(false, state == LockState.LOCK ? LockState.UNLOCK : LockState.LOCK);
            DialogUtils.showErrorDialog(getActivity(), getActivity().getString(R.string.connection_error));
            setButtonsEnabled(true);
        }
    }

    private void scheduleStateTimeout(final LockState pending, boolean alertOnFail) {
        // awaitingState is set in every case, but only alertOnFail starts the 7 s timer. The wifi
        // path passes false and clears awaitingState in its response instead.
        awaitingState = pending;

        if (alertOnFail) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Compares enum values. If onAuthenticated() or a later request for a
                    // different state has changed awaitingState, this timer does nothing.
                    if (awaitingState == pending) {
                        awaitingState = null;
                        showStateFeedback(false, lock.getState());
                    }
                }
            }, 7000);
        }
    }

    private void startBluetoothCommand(LockState state) {
        pendingState = state;

        // sendCommand() returns the log entry id as bytes. It is kept encoded as a string for
        // reportStateChange().
        byte[] entryId = bluetoothConnector.sendCommand(lock, state, null);
        logEntryId = ByteEncoder.encode(entryId);

        // Only onLockStateChanged() removes this timer; without a state report, failure shows
        // after 4 s.
        handler.postDelayed(stateTimeoutTask, 4000);
    }

    private void showStateFeedback(final boolean success, final LockState state) {
        final boolean isLockSelected = state == LockState.LOCK;
        FragmentActivity activity = getActivity();
        // A detached fragment shows no feedback, and the buttons are not re-enabled here.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatImageView sourceButton = isLockSelected ? twoButtonLock : twoButtonUnlock;

                // In the one-button layout, feedback goes to the single button. Any earlier
                // restore is cancelled, and a new one is posted only for an UNLOCK result.
                if (lock.getButtonType() == LockButtonType.UNLOCK) {
                    sourceButton = oneButtonUnlock;

                    handler.removeCallbacks(restoreOneButtonTask);

                    if (state == LockState.UNLOCK) {
                        handler.postDelayed(restoreOneButtonTask, 1000);
                    }
                }

                // The reveal plays only on success onto an inactive button, so a repeated state
                // does not animate again.
                if (success && !sourceButton.isActivated()) {
                    Animator animator = createRevealAnimator(sourceButton);
                    animator.start();
                }

                // Passing false lets the one-button unlock turn active for UNLOCK.
                updateButtons(state, false);

                if (lock.getButtonType() != LockButtonType.UNLOCK) {
                    setButtonsEnabled(true);
                }
            }
        });
    }

    private Animator createRevealAnimator(View sourceButton) {
        // Reveal from the button centre, in the button's own coordinates, with a radius reaching
        // the farthest corner. For a 200 x 120 button: centre (100, 60), radius
        // hypot(100, 60) ≈ 116.6.
        int buttonX = sourceButton.getWidth() / 2;
        int buttonY = sourceButton.getHeight() / 2;
        float radius = (float) Math.hypot(
                Math.max(buttonX, sourceButton.getWidth() - buttonX),
                Math.max(buttonY, sourceButton.getHeight() - buttonY));

        Animator animator = ViewAnimationUtils.createCircularReveal(sourceButton, buttonX, buttonY, 0, radius);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        return animator;
    }

    /**
     * UNLOCK activates the one-button unlock only when not in progress. LOCK leaves the one-button
     * untouched, and UNKNOWN clears everything. Values with no case, such as CANCEL_PENDING,
     * change nothing.
     */
    public void updateButtons(LockState state, boolean inProgress) {
        if (state == null) {
            return;
        }

        switch (state) {
            case LOCK:
                twoButtonLock.setActivated(true);
                twoButtonLockBorder.setActivated(true);

                twoButtonUnlock.setActivated(false);
                twoButtonUnlockBorder.setActivated(false);

                break;
            case UNLOCK:
                twoButtonLock.setActivated(false);
                twoButtonLockBorder.setActivated(false);

                twoButtonUnlock.setActivated(true);
                twoButtonUnlockBorder.setActivated(true);

                oneButtonUnlock.setActivated(!inProgress);
                oneButtonUnlockBorder.setActivated(!inProgress);

                break;
            case UNKNOWN:
                twoButtonLock.setActivated(false);
                twoButtonLockBorder.setActivated(false);

                twoButtonUnlock.setActivated(false);
                twoButtonUnlockBorder.setActivated(false);

                oneButtonUnlock.setActivated(false);
                oneButtonUnlockBorder.setActivated(false);

                break;
        }
    }

    /**
     * ******** Bluetooth ********
     */
    private boolean canUseBluetooth() {
        // Needs BLE support, a controller and a ready link. The fallback flag counts only while
        // wifi is usable: with wifi usable and bluetoothFallback true, this is false; with wifi
        // unusable, the flag is ignored.
        return BluetoothSupport.isBluetoothLeSupported(context)
                && bluetoothConnector != null
                && bluetoothConnector.isReady()
                && (!canUseWifi() || !bluetoothFallback);
    }

    private boolean canUseWifi() {
        // Wifi needs a network, a bridge or phone link, and no sleeping command for this lock.
        // While a call is in flight, it is allowed only once pendingRequestCounter's count for the
        // lock is back to zero.
        return NetworkUtils.isNetworkAvailable()
                && lock != null
                && (lock.getConnected() || lock.getPhoneConnected())
                && sleepingCommands.get(lock.getId()) == null
                && (!requestInFlight || pendingRequestCounter.getCount(lock.getId()) == 0);
    }

    private void updateIcons(final boolean connected) {
        // Shortcut: with a link and the steady icon already showing, only the wifi icon needs
        // hiding.
        if (connected && bluetoothIcon.getVisibility() == View.VISIBLE) {
            wifiIcon.setVisibility(View.GONE);

            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    wifiIcon.setVisibility(View.GONE);

                    // During authentication the shimmering icon shows; once bluetoothConnected,
                    // the steady one does.
                    if (bluetoothConnected) {
                        bluetoothIcon.setVisibility(View.VISIBLE);
                        shimmeringBluetoothIcon.setVisibility(View.GONE);
                    } else {
                        bluetoothIcon.setVisibility(View.GONE);
                        shimmeringBluetoothIcon.setVisibility(View.VISIBLE);
                    }

                } else {
                    bluetoothIcon.setVisibility(View.GONE);
                    shimmeringBluetoothIcon.setVisibility(View.GONE);

                    // Without a link, the wifi icon is shown only when canUseWifi() is true. It is
                    // not hidden here otherwise; updateWifiIcon() sets it.
                    if (canUseWifi()) {
                        wifiIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void updateWifiIcon(final boolean visible, Bridge bridge) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Bridge quality 1 gives one bar, 2 gives two bars, and any other value or no bridge keeps
        // the full icon.
        int icon = R.drawable.ic_wifi;
        if (bridge != null) {
            int bridgeQuality = bridge.getSignalStrengthQuality();

            switch (bridgeQuality) {
                case 1:
                    icon = R.drawable.ic_wifi_1_bar;
                    break;
                case 2:
                    icon = R.drawable.ic_wifi_2_bars;
                    break;
            }
        }
        final int imageResource = icon;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int visibility = visible ? View.VISIBLE : View.GONE;

                wifiIconImage.setImageResource(imageResource);

                wifiIcon.setVisibility(visibility);
            }
        });
    }

    /**
     * All three buttons change together, whichever layout is showing.
     */
    private void setButtonsEnabled(boolean enabled) {
        twoButtonLock.setEnabled(enabled);
        twoButtonUnlock.setEnabled(enabled);
        oneButtonUnlock.setEnabled(enabled);
    }

    private void startBluetoothScan() {
        String userId = SessionManager.getUserUuid();
        // A scan starts only for a resumed fragment whose user has a valid key, on a BLE device,
        // for a lock of known generation other than GEN1, and with no authenticated link.
        if (lock != null && resumed && lock.hasValidKey(userId) && BluetoothSupport.isBluetoothLeSupported(context) && lock.getGen() != Lock.Gen.GEN1 && lock.getGen() != Lock.Gen.UNKNOWN && !bluetoothConnected) {
            if (!bluetoothConnector.isConnecting()) {
                bluetoothConnector.connect(lock, true, true);
            }
            // connect() is skipped while already connecting, but the timeout is re-armed on each
            // call. Removing it before posting keeps at most one queued.
            handler.removeCallbacks(connectionTimeout);
            handler.postDelayed(connectionTimeout, 10000);
        }
    }

    private void stopBluetooth() {
        // Acts only when the controller is ready or connecting; otherwise the timeout and icons
        // are left as they are.
        if (bluetoothConnector != null && BluetoothSupport.isBluetoothLeSupported(context) && (bluetoothConnector.isReady() || bluetoothConnector.isConnecting())) {
            bluetoothConnector.disconnect();
            handler.removeCallbacks(connectionTimeout);

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothIcon.setVisibility(View.GONE);
                        shimmeringBluetoothIcon.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void sendLockRequest(final Lock lockToUpdate, final LockState state) {
        // The FLORAL_SHOPPE model goes through the application client, and returns quietly when
        // there is none. Other models use QuavilorApi.createServiceBlockAuthenticated().
        if (lock.getModel() == LockModel.FLORAL_SHOPPE) {
            QuavilorClient client = QuavilorApplication.getClient();
            if (client == null) {
                return;
            }
            updateCall = client.updateLock(lockToUpdate.getId(), state.toString());
        } else {
            updateCall = QuavilorApi.createServiceBlockAuthenticated(QuavilorClient.class).updateLock(lockToUpdate.getId(), state.toString());
        }

        // These are set before enqueue so they hold when the callbacks run.
        pendingState = state;
        requestInFlight = true;
        scheduleStateTimeout(state, false);

        updateCall.enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                requestInFlight = false;
                awaitingState = null;

                if (response.isSuccessful()) {
                    Lock updatedLock = response.body();

                    // A deferred command is recorded only when the server gives a next wake and a
                    // pending activity with an id, the wake is more than 10 s away, and the lock
                    // is GEN2. For example, a wake 90 s ahead shows 1 minute, since 90000 / 60000
                    // truncates to 1.
                    if (updatedLock.getNextWake() != null && updatedLock.getPendingActivity() != null) {
                        String activityId = updatedLock.getPendingActivity().getId();

                        if (activityId != null && updatedLock.getNextWake().getTime() - System.currentTimeMillis() > 10000 && lockToUpdate.getGen() == Lock.Gen.GEN2) {
                            SleepingCommand command = new SleepingCommand(updatedLock.getNextWake().getTime(), pendingState, updatedLock.getId(), activityId);
                            sleepingCommands.put(updatedLock.getId(), command);

                            showSleepingScreen(command);
                        }
                    }
                } else {
                    // If checkUserSessionExpired() handles the code, nothing more happens.
                    // Otherwise, while the host is alive, an error dialog shows and the buttons
                    // return to the stored state.
                    if (!ClientUtils.checkUserSessionExpired(getActivity(), response.code())) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            DialogUtils.showResponseError(context, response.errorBody());
                            showStateFeedback(false, lock.getState());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                requestInFlight = false;

                // A call cancelled by onAuthenticated() shows no failure dialog.
                if (getActivity() != null && !getActivity().isFinishing() && !call.isCanceled()) {
                    DialogUtils.showFailureDialog(context);
                }
            }
        });

        // The 5 s poll is posted whatever the response. fetchLockState() drops its result while
        // bluetooth is authenticated.
        handler.postDelayed(refreshLockTask, 5000);
    }

    /**
     * Asks the server to drop the lock's pending command; the outcome is ignored. It is skipped
     * without a network or client.
     */
    private void cancelPendingRequest(String lockId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }

        client.updateLock(lockId, LockState.CANCEL_PENDING.toString()).enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                //empty
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                //empty
            }
        });
    }

    private void showSleepingScreen(final SleepingCommand command) {
        // Remaining minutes come from integer division: 150000 ms shows 2. The cancel text
        // includes the command's state name.
        sleepingWakeTimeTextView.setText(getString(R.string.dashboard_sleeping_screen_command_message, command.getRemainingTime() / 60000));
        sleepingCancelButton.setText(getString(R.string.dashboard_sleeping_screen_cancel, command.getState().toString()));
        sleepingCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuavilorClient client = QuavilorApplication.getClient();
                if (client == null) {
                    return;
                }
                // The button stays disabled during the call and is enabled again on every response
                // or failure.
                sleepingCancelButton.setEnabled(false);
                client.deleteActivity(command.getLockId(), command.getActivityId()).enqueue(new Callback<Lock>() {
                    @Override
                    public void onResponse(Call<Lock> call, Response<Lock> response) {
                        if (response.isSuccessful()) {
                            hideSleepingScreen();
                            sleepingCommands.remove(command.getLockId());
                            fetchLockState();
                        } else {
                            if (!ClientUtils.checkUserSessionExpired(getActivity(), response.code())) {
                                // A 400 is treated as the command being gone: the screen closes
                                // and the entry is removed, with a toast. Other errors keep the
                                // screen.
                                if (response.code() == 400) {
                                    hideSleepingScreen();
                                    sleepingCommands.remove(command.lockId);

                                    Toast.makeText(context, R.string.dashboard_sleeping_screen_cancel_failed, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        sleepingCancelButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<Lock> call, Throwable t) {
                        Toast.makeText(context, R.string.dashboard_sleeping_screen_cancel_failed_retry, Toast.LENGTH_SHORT).show();
                        sleepingCancelButton.setEnabled(true);
                    }
                });
            }
        });

        showSleepingState(true);

        // Updates the minutes every second while more than 10 s remain and this command is still
        // stored. The text changes only while its lock is displayed.
        final Handler timer = new Handler();
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (command.getRemainingTime() > 10000 && sleepingCommands.containsValue(command)) {
                    if (lock != null && command.getLockId().equals(lock.getId())) {
                        sleepingWakeTimeTextView.setText(getString(R.string.dashboard_sleeping_screen_command_message, command.getRemainingTime() / 60000));
                    }
                    timer.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // Fires once at the remaining time read when posted, and clears the entry only if the
        // sleeping screen is still up. Each call to this method posts its own pair of timers.
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sleepingScreen.getVisibility() == View.VISIBLE) {
                    sleepingCommands.remove(command.lockId);
                    showSleepingState(false);
                }
            }
        }, command.getRemainingTime());
    }

    private void showSleepingState(boolean asleep) {
        // The main controls and the sleeping screen always swap visibility.
        mainLockContainer.setVisibility(asleep ? View.GONE : View.VISIBLE);
        sleepingScreen.setVisibility(asleep ? View.VISIBLE : View.GONE);
    }

    private void hideSleepingScreen() {
        if (sleepingScreen.getVisibility() == View.VISIBLE) {
            showSleepingState(false);
        }
    }

    private void applyState(boolean success, LockState state) {
        if (lock == null) {
            return;
        }
        // Each result lowers the lock's count, whichever path produced it; the count is raised
        // only on the wifi path.
        pendingRequestCounter.decrement(lock.getId());

        showStateFeedback(success, state);

        // Only a confirmed state is stored and persisted. The listener and geofenceEventPrefs are
        // told about the lock either way.
        if (success) {
            lock.setState(state);
            DatabaseSync.saveLockAsync(lock);
        }

        listener.onLockUpdated(lock);

        if (geofenceEventPrefs != null) {
            // Marks the lock as changed by hand, on failure too.
            geofenceEventPrefs.setManuallyModified(lock.getId(), true);
        }
    }

    private void broadcastStateToWearable(LockState state) {
        if (context != null) {
            // Starts QuavilorWearableListenerService with the action plus the lock id and state as
            // extras.
            Intent intent = new Intent(context, QuavilorWearableListenerService.class);
            intent.setAction("INFORMSTATE");
            intent.putExtra("lock_key", lock.getId());
            intent.putExtra("lock_state", state.toString());
            context.startService(intent);
        }
    }

    private void reportStateChange(LockState state) {
        // Without a network or client, the wearable is not told either, because its broadcast
        // comes after these checks.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }

        broadcastStateToWearable(state);

        // The report carries the access token and the last log entry id; the response is checked
        // only for session expiry.
        client.stateChanged(lock.getId(), state.toString(), SessionManager.getAccessToken(), logEntryId).enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                ClientUtils.checkUserSessionExpired(getActivity(), response.code());
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                //empty
            }
        });

    }

    public void setConnecting(final boolean connecting) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connecting group and the main container swap visibility.
                connectionGroup.setVisibility(connecting ? View.VISIBLE : View.GONE);
                mainLockContainer.setVisibility(!connecting ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void updateAddress() {
        // Runs only while Fragment.isVisible() is true. A null address hides the row but keeps its
        // space.
        if (isVisible()) {
            String address = lock.getStreetAddress();
            if (address != null) {
                addressLabel.setText(address);
                addressLayout.setVisibility(View.VISIBLE);
            } else {
                addressLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateButtonLayout() {
        if (lock == null) {
            return;
        }
        // The UNLOCK button type gets the single-button layout, and every other type gets lock and
        // unlock buttons.
        if (lock.getButtonType() == LockButtonType.UNLOCK) {
            twoButtonContainer.setVisibility(View.GONE);
            oneButtonContainer.setVisibility(View.VISIBLE);
        } else {
            twoButtonContainer.setVisibility(View.VISIBLE);
            oneButtonContainer.setVisibility(View.GONE);
        }
    }

    private void refreshConnection() {
        // Any earlier session is stopped first, so the new scan is for the current lock. A scan
        // starts only when the device, the controller and the lock all support BLE.
        stopBluetooth();

        setConnecting(!lock.getConnected() && !lock.getPhoneConnected());
        updateStatusViews();

        if (BluetoothSupport.isBluetoothLeSupported(getActivity()) && bluetoothConnector != null && lock.supportBle()) {
            startBluetoothScan();
        }
    }

    public void updateStatusViews() {
        updateWifiIcon(lock.getConnected() || lock.getPhoneConnected(), lock.getLastBridge());
        // The bluetooth icon follows the same fallback rule as canUseBluetooth(). The connecting
        // view shows only when there is no bridge, phone or authenticated link.
        updateIcons(bluetoothAuthenticating && (!canUseWifi() || !bluetoothFallback));
        setConnecting(!lock.getConnected() && !lock.getPhoneConnected() && !bluetoothConnected);
    }

    private void updateSleepState() {
        // A stored command wins. Otherwise one is built from the server's pending activity and
        // next wake, with the target state taken as the opposite of the stored state (LOCK gives
        // UNLOCK). Unlike the wifi response, there is no 10 s or GEN2 check here.
        SleepingCommand command = sleepingCommands.get(lock.getId());
        Date nextWake = lock.getNextWake();


        if (command != null) {
            showSleepingScreen(command);
        } else {
            com.quavilor.android.model.entities.Activity pendingActivity = lock.getPendingActivity();

            if (pendingActivity != null && nextWake != null) {
                SleepingCommand syncCommand = new SleepingCommand(nextWake.getTime(), lock.getState() == LockState.LOCK ? LockState.UNLOCK : LockState.LOCK, lock.getId(), pendingActivity.getId());
                sleepingCommands.put(lock.getId(), syncCommand);
                showSleepingScreen(syncCommand);
            } else {
                showSleepingState(false);
            }
        }
    }

    private void fetchLockState() {
        if (lock == null || lock.getId() == null) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }
        // The id is captured so that an answer for a lock no longer shown is dropped. Answers are
        // also dropped while bluetooth is authenticated, since the callbacks then report state.
        final String lockId = lock.getId();
        client.getLock(lockId).enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                if (lock == null || !lockId.equals(lock.getId()) || bluetoothConnected) {
                    return;
                }

                if (response.isSuccessful()) {
                    Lock fetchedLock = response.body();
                    onLockStateFetched(fetchedLock.getState());
                } else {
                    if (!ClientUtils.checkUserSessionExpired(getActivity(), response.code())) {
                        if (lock != null) {
                            // Failure shows the opposite of pendingState: UNLOCK gives LOCK, and
                            // null also gives LOCK.
                            LockState state = pendingState == LockState.LOCK ? LockState.UNLOCK : LockState.LOCK;
                            showStateFeedback(false, state);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                if (lock == null || !lockId.equals(lock.getId()) || bluetoothConnected) {
                    return;
                }

                LockState state = pendingState == LockState.LOCK ? LockState.UNLOCK : LockState.LOCK;
                showStateFeedback(false, state);
            }
        });
    }

    public boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    /**
     * Fragment Callbacks
     */
    @Override
    public void onLockSelected(Lock selectedLock) {
        // Ignores null and the lock already shown (ids compared case-insensitively). The flag is
        // reset so the old link does not block the new scan, and refreshConnection() stops the old
        // session.
        if (selectedLock != null && (lock == null || !(selectedLock.getId().equalsIgnoreCase(lock.getId())))) {
            lock = selectedLock;
            bluetoothConnected = false;
            updateButtonLayout();
            updateSleepState();
            refreshConnection();
            setButtonsEnabled(true);
            updateAddress();
            loadLastActivity();
            updateInvalidKeyMessage();
        }
    }

    private void updateInvalidKeyMessage() {
        boolean isValid = lock.hasValidKey(SessionManager.getUserUuid());
        if (!isValid) {
            mInvalidLayout.setVisibility(View.VISIBLE);
            Key key = lock.getKeyForUser(SessionManager.getUserUuid());
            if (key != null) {
                // The key's status text, lower-cased, fills the parameterised message; with no
                // key, the generic message shows.
                String keyStatus = key.textForKeyState(key.checkStatus()).toLowerCase();
                mInvalidTextView.setText(getString(R.string.dashboard_lock_invalid_key_with_parameter, keyStatus));
            } else {
                mInvalidTextView.setText(getString(R.string.dashboard_lock_invalid_key));
            }
        } else {
            mInvalidLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLockRefreshed(Lock refreshedLock) {
        // Replaces the lock but redraws only the address; buttons and sleep state are left as they
        // are.
        lock = refreshedLock;
        updateAddress();
    }

    @Override
    public void onActivityChanged(final com.quavilor.android.model.entities.Activity activity, boolean syncActivity) {
        FragmentActivity activityContext = getActivity();

        if (activityContext != null) {
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showActivity(activity);
                }
            });
        }

        // With no authenticated link, a synced lock or unlock activity counts as a fetched state.
        // For example, LOCK_UPDATED_UNLOCKED while pendingState is UNLOCK is a success.
        if (!bluetoothConnected) {
            boolean activityIsStateChange = activity.getKind() == ActivityKind.LOCK_UPDATED_LOCKED || activity.getKind() == ActivityKind.LOCK_UPDATED_UNLOCKED;
            if (activityIsStateChange) {
                final LockState state = activity.getKind() == ActivityKind.LOCK_UPDATED_LOCKED ? LockState.LOCK : LockState.UNLOCK;

                if (activityContext != null && syncActivity) {
                    activityContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLockStateFetched(state);
                        }
                    });
                }
            }
        }
    }

    public void fetchEncryptedRequests() {
        // Forwarded only once the controller exists.
        if (bluetoothConnector != null) {
            bluetoothConnector.fetchEncryptedRequests();
        }
    }

    public void onWifiToggle(boolean viaBluetooth) {
        // Wifi is chosen only by a bluetooth icon tap while wifi is usable. Any wifi icon tap, or
        // wifi being unusable, returns to bluetooth and rescans.
        if (!canUseWifi() || !viaBluetooth) {
            bluetoothFallback = false;

            startBluetoothScan();
        } else {
            bluetoothFallback = true;

            stopBluetooth();
        }

        updateStatusViews();
    }

    public void onPhoneRequestValid(PhoneRequestValid valid) {
        // Records the server-approved direction and log id before the controller builds the
        // command. Unlike startBluetoothCommand(), no 4 s timeout is posted here.
        pendingState = valid.getDirection();
        logEntryId = valid.getLogEntryId();
        bluetoothConnector.buildUserLockCommand(valid.getDirection(), valid.getLogEntryId());
    }

    public void onLockStateEvent(final LockStatusResponse statusResponse) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drawn as in progress only; nothing is stored.
                    updateButtons(statusResponse.getStatus(), true);
                }
            });
        }
    }

    public void setLockQuietly(Lock lock) {
        // Swaps the lock without redrawing or touching the bluetooth session.
        this.lock = lock;
    }

    private void notifyConnected(Lock lock, final boolean isConnected) {
        if (NetworkUtils.isNetworkAvailable()) {
            QuavilorClient client = QuavilorApplication.getClient();
            if (client != null) {
                // Reports the link state with the lock's software revision. The server's phone and
                // bridge flags are copied onto the currently shown lock, which may differ from the
                // lock passed in.
                client.notifyConnected(lock.getId(), lock.getSoftwareRevisionNumber(), isConnected).enqueue(new Callback<Lock>() {
                    @Override
                    public void onResponse(Call<Lock> call, Response<Lock> response) {
                        ClientUtils.checkUserSessionExpired(getActivity(), response.code());
                        if (response.isSuccessful() && response.body() != null) {
                            LockFragment.this.lock.setPhoneConnected(response.body().getPhoneConnected());
                            LockFragment.this.lock.setConnected(response.body().getConnected());
                        }
                    }

                    @Override
                    public void onFailure(Call<Lock> call, Throwable t) {
                        //empty
                    }
                });
            }
        }

        // The 50 s heartbeat continues only for an authenticated link; any other call cancels it.
        if (isConnected && bluetoothConnected) {
            scheduleRefresh();
        } else {
            handler.removeCallbacks(refreshConnectionTask);
        }
    }

    private void scheduleRefresh() {
        handler.postDelayed(refreshConnectionTask, 50000);
    }

    public boolean isConnectionStatusDebugging() {
        // Read from SensePrefs on every call; onResume caches the result.
        return SensePrefs.isConnectionStatusDebugging();
    }

    @Override
    public String getFragmentName() {
        // A fixed name, returned through DashboardFragmentListener.
        return "LockFragment";
    }

    /**
     * Interface for callback events.
     */
    public interface LockFragmentListener {
        /**
         * onLockUpdated runs after every applyState(), success or not; onActivityClicked runs on a
         * tap of the activity row.
         */
        void onLockUpdated(Lock lock);

        void onActivityClicked();
    }
}
