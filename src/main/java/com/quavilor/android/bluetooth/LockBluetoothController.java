/*
 * Connects to one lock over Bluetooth LE, logs in with a challenge-response step, sends lock
 * commands, reports lock-state changes to a BluetoothCallback, and relays server-issued encrypted
 * requests to the lock. A connect call scans for an advertisement that matches the lock's hardware
 * id and opens GATT. Once services are discovered, the status read is answered as an HMAC
 * challenge. The auth reply leads to status notifications, an initial state read and an optional
 * software revision read, and only then is the link marked ready. Each step is started from the
 * GATT callback of the step before it, through one shared GattWriter, so the order of callbacks is
 * the protocol order. Two other scans handle device discovery and proximity search over a list of
 * locks, and they share the scanner and the discovering flag.
 */
package com.quavilor.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.ByteEncoder;
import com.quavilor.android.other.helpers.SensePrefs;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.EncryptedPipePayload;
import com.quavilor.android.retrofit.classes.EncryptedPipeRequest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockBluetoothController {
    
    /**
     * Set by the first matching advertisement, so later results from the same scan cannot start a
     * second connectGatt. Each tryConnect resets it.
     */
    private boolean deviceFound = false;
    /**
     * Set in onAuthenticated and cleared in disconnect. Unlike ready, it is not cleared when the
     * link drops without disconnect() being called.
     */
    public boolean authenticated = false;
    /**
     * True only from onAuthenticated until the next disconnect. While it is false, a read of the
     * 26397326 characteristic that is not awaited as initial state is answered as a login
     * challenge.
     */
    private boolean ready = false;
    /**
     * Set by sendCommand. Only a failed write of the 562e4701 characteristic consumes it, and that
     * failure reports a lock state taken from the value held on the characteristic.
     */
    private boolean writePending = false;
    /**
     * Never cleared, so one controller asks for Bluetooth to be enabled at most once.
     */
    private boolean enableRequested = false;
    private boolean scanning = false;
    /**
     * Stops tryConnect from starting a second attempt. It is cleared when the limited scan window
     * expires, when the link drops, in disconnect and in onAuthenticated.
     */
    private boolean connecting = false;

    /**
     * Tells disconnect() apart from a dropped link. Only a dropped link schedules another
     * tryConnect.
     */
    private boolean intentionalDisconnect = false;
    /**
     * Keeps fetchEncryptedRequests calls from overlapping while the request list is being fetched
     * and processed.
     */
    private boolean nonceRequestPending;
    /**
     * Id of the request whose payload was last fetched. It is marked completed once the lock's
     * reply has been posted to the server.
     */
    private String pendingRequestId;
    private EncryptedPipePayload encryptedPayload;
    /**
     * Latest write nonce from the lock, in ByteEncoder.encodeNonce form. It comes from either a
     * read or a notification, and both server calls in the pipe send it.
     */
    private String writeNonce;
    /**
     * Set when the notification descriptor of 26397326 has been written, so the next read of that
     * characteristic is taken as the initial lock state and not as a challenge.
     */
    private boolean awaitingLockStatus = false;

    /**
     * Assigned on the main handler when a matching device is found. disconnect closes it but keeps
     * the reference, so a non-null value does not show that a link is open.
     */
    public BluetoothGatt gatt;

    /**
     * Bound to the main looper. Scan start and stop, connectGatt, discoverServices, the timeouts
     * and the delayed reads and writes all run on it.
     */
    private Handler handler;

    /**
     * Devices already reported in the current startDiscovery run, so the listener sees each device
     * once.
     */
    private List<BluetoothDevice> foundDevices;

    private Lock lock;

    private BluetoothLeScannerCompat scanner;
    private BluetoothManager bluetoothManager;
    private ScanCallback scanCallback;

    private BluetoothAdapter bluetoothAdapter;

    private boolean discovering;
    private ScanCallback discoveryCallback;
    private BluetoothCallback listener;

    private Context context;

    /**
     * Built from the services of the latest successful discovery. It stays null until the first
     * discovery, and several methods read it without a check.
     */
    private GattCharacteristics characteristics;
    /**
     * Created again for each attempt but posted only after GATT connects. If authentication has
     * not finished 30 s later, it disconnects.
     */
    private Runnable connectTimeout;
    /**
     * All pipe, login and status reads and writes go through it. Descriptor writes, and reads and
     * writes that succeed, call next() on it before starting their own follow-up step.
     */
    private GattWriter gattWriter;
    /**
     * Passed to gattWriter.setPolling once authenticated. It has no effect on the automatic retry
     * after a dropped link.
     */
    private boolean reconnect;

    /**
     * Ids of requests whose reply was posted. processRequests skips them even if the server still
     * lists them as not completed.
     */
    private HashMap<String, Boolean> completedRequests;
    /**
     * Fires only for scanForLocks. It stops that scan and reports onTimeout.
     */
    private Runnable scanTimeout;
    private ScanCallback lockScanCallback;
    /**
     * When true, the connect scan gives up 8 s after it starts.
     */
    private boolean scanLimited;

    /**
     * scanTimeout calls onTimeout on the BluetoothCallback field, not on the LockFoundListener
     * passed to scanForLocks, so setListener must be called before a lock scan can time out.
     */
    public LockBluetoothController(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                stopScan(false);
                Log.d("Sense", "Scan timeout");
                listener.onTimeout();
            }
        };

        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        scanner = BluetoothLeScannerCompat.getScanner();

        completedRequests = new HashMap<>();
    }

    public void setListener(BluetoothCallback listener) {
        this.listener = listener;
    }

    /**
     * The stored lock and options are reused by every automatic retry after a dropped link.
     */
    public void connect(Lock lock, boolean scanLimited, boolean reconnect) {
        this.reconnect = reconnect;
        this.lock = lock;
        this.scanLimited = scanLimited;
        tryConnect();
    }

    /**
     * Each early return leaves no retry scheduled: LE is unsupported, an attempt is already
     * running, no lock is set, or the adapter is still off after the enable prompt. In those cases
     * only another connect or a dropped-link retry starts a new attempt.
     */
    private void tryConnect() {
        if (!BluetoothSupport.isBluetoothLeSupported(context))
            return;

        if (connecting) {
            return;
        }

        if (lock == null) {
            return;
        }

        // The prompt does not block, so if the adapter is off the attempt returns just below and
        // must be started again later.
        requestEnable();

        if (!bluetoothAdapter.isEnabled()) {
            return;
        }

        ready = false; // We don't know if we're ready
        connecting = true;
        deviceFound = false;
        connectTimeout = new Runnable() {
            @Override
            public void run() {
                if (connecting && !ready)
                    disconnect();
            }
        };

        // Compared with each advertisement by matchesAdvertisement, after lowercasing and prefix
        // stripping.
        final String addressToConnectTo = lock.getHardwareId();
        final BluetoothGattCallback callback = createGattCallback(lock);
        if (bluetoothAdapter != null) {
            // Kept in a field so that disconnect, the scan-window task and the match handler all
            // stop this same scan.
            scanCallback = createScanCallback(addressToConnectTo, callback);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    scanning = true;
                    // Report delay 0 delivers each result at once, unbatched.
                    final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build();
                    try {
                        // A null filter list lets every advertisement reach the callback, and
                        // matching is then done in code.
                        scanner.startScan(null, settings, scanCallback);
                        Log.i("Bluetooth", "Started scanning for devices");
                    } catch (Exception e) {
                        Log.e("Bluetooth", e.getMessage());
                    }
                }
            });

            // When the 8 s window expires, connecting is cleared without any listener call. With
            // scanLimited false, the scan runs until a match or a disconnect.
            if (scanLimited) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check on scanning skips the stop if a match has already ended the
                        // scan.
                        if (scanning && isBluetoothEnabled()) {
                            scanner.stopScan(scanCallback);
                            scanning = false;
                            connecting = false;
                            Log.i("Bluetooth", "Stopped scanning for devices");
                        }
                    }
                }, 8000);

            }
        }
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * The GATT callback is created once per attempt and handed to connectGatt when the
     * advertisement matches.
     */
    private ScanCallback createScanCallback(final String addressToConnectTo,
                                            final BluetoothGattCallback callback) {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                final ScanRecord record = result.getScanRecord();
                if (record == null) {
                    return;
                }
                final byte[] recordBytes = record.getBytes();

                // Status, MAC address and long hex are all parsed from the raw record bytes and
                // passed to matchesAdvertisement.
                int nordicStatus = AdvertisementParser.parseStatus(recordBytes);
                String macAddress = AdvertisementParser.parseMacAddress(recordBytes);
                String longHex = AdvertisementParser.parseLongHex(recordBytes);

                // deviceFound and scanning together make the first match the only one. Results
                // delivered before stopScan takes effect are ignored.
                if (!deviceFound) {
                    if (scanning && matchesAdvertisement(nordicStatus, macAddress, addressToConnectTo, longHex)) {
                        deviceFound = true;
                        scanning = false;

                        Log.i("Bluetooth", "Found Quavilor: " + addressToConnectTo);
                        // Each call places its task at the front of the queue. So when both tasks
                        // are still queued, the connectGatt task posted below runs before this
                        // stopScan task.
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                scanner.stopScan(scanCallback);
                                Log.i("Bluetooth", "Stopped scanning for devices");
                            }
                        });
                        final BluetoothDevice device = result.getDevice();
                        listener.onConnecting();

                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                // autoConnect is false, so this makes a direct connection attempt
                                // to the device that matched.
                                gatt = device.connectGatt(context.getApplicationContext(), false, callback);
                                Log.i("Bluetooth", "Trying to connect to device");
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Outside an Activity no prompt is shown, but enableRequested is still set, so no later call
     * will prompt either.
     */
    public void requestEnable() {
        if (!isBluetoothEnabled() && !enableRequested) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(enableIntent, 1); // return to onActivityResult
            }
            enableRequested = true;
        }
    }


    /**
     * Each override reacts to a UUID and starts the next read or write. Login, notification setup
     * and the encrypted pipe therefore advance as a chain of callbacks, and a callback that takes
     * no branch ends its chain.
     */
    private BluetoothGattCallback createGattCallback(final Lock lock) {
        return new BluetoothGattCallback() {

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // Called for every descriptor write, whatever its status, before the follow-up is
                // chosen.
                if (gattWriter != null)
                    gattWriter.next();
                // Only notification descriptors move the chain on. For 26397326 it reads the
                // initial status, for 0d08dead it goes on to the write-nonce descriptor, and for
                // 0d08daef it reads the current write nonce.
                if (descriptor.getUuid().toString().equalsIgnoreCase("00002902-0000-1000-8000-00805f9b34fb")) {
                    if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("26397326-157c-4364-acad-e7441b43e3fc")) {
                        awaitingLockStatus = true;
                        gattWriter.read(characteristics.getStatusCharacteristic());
                    } else if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0d08dead-99f7-48c5-ab62-ee2ec52d48b8")) {
                        enableEncryptedWriteNotifications();
                    } else if (descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("0d08daef-99f7-48c5-ab62-ee2ec52d48b8")) {
                        gattWriter.read(characteristics.getWriteNonceCharacteristic());
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i("Bluetooth", "Connected to Cheshire GATT server.");
                    // Cleared so that a later drop of this link counts as unexpected and schedules
                    // a retry.
                    intentionalDisconnect = false;


                    listener.onConnected();

                    // Set timer for connect failure
                    handler.postDelayed(connectTimeout, 30000);

                    // Attempts to discover services after successful connection.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Bluetooth", "Attempting to start Cheshire service discovery:" +
                                    LockBluetoothController.this.gatt.discoverServices());
                        }
                    });

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i("Bluetooth", "Disconnected from GATT server. Rogue: " + !intentionalDisconnect);
                    ready = false;
                    listener.onDisconnected();

                    if (gattWriter != null) {
                        gattWriter.clear();
                    }

                    // Cleared before the retry below, because tryConnect refuses to run while
                    // connecting is true.
                    connecting = false;

                    // disconnect() sets intentionalDisconnect back to true, so the flag is reset
                    // to false after the call.
                    if (intentionalDisconnect) {
                        disconnect();
                        intentionalDisconnect = false;
                    } else {
                        // A dropped link retries after 500 ms with the stored lock, and goes
                        // through all the checks in tryConnect again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tryConnect();
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // A change on 0d08dead means the lock has a reply ready, so the pipe read
                // characteristic is read, and that read is forwarded in onCharacteristicRead.
                if (characteristic.getUuid().toString().equalsIgnoreCase("0d08dead-99f7-48c5-ab62-ee2ec52d48b8")) {
                    Log.i("Bluetooth", "Characteristic changed encrypted pipe read");
                    gattWriter.read(characteristics.getPipeReadCharacteristic());
                } else if (characteristic.getUuid().toString().equalsIgnoreCase("0d08daef-99f7-48c5-ab62-ee2ec52d48b8")) {
                    Log.i("Bluetooth", "Characteristic changed encrypted write_nonce");
                    // The new nonce comes in the notification value itself, so no read is issued.
                    writeNonce = ByteEncoder.encodeNonce(characteristic.getValue());
                } else if (characteristic.getUuid().toString().equalsIgnoreCase("26397326-157c-4364-acad-e7441b43e3fc")) {
                    Log.i("Bluetooth", "Status onCharacteristicChanged: " + Arrays.toString(characteristic.getValue()));
                    // Byte 1 is a signed Java byte. For example, 0 gives UNLOCK, 1 gives LOCK, 2
                    // or more is ignored, and 0xFF (−1) gives LOCK because it is below 2 and not
                    // 0. The value must hold at least two bytes.
                    if (characteristic.getValue()[1] < 2) {
                        LockState lockState = (characteristic.getValue()[1] == 0) ? LockState.UNLOCK : LockState.LOCK;
                        listener.onLockStateChanged(lockState, lock.getId());
                    }
                } else {
                    Log.i("Bluetooth", "Unexpected Characteristic Change: " + characteristic.getUuid() + " " + Arrays.toString(characteristic.getValue()));
                }
            }

            // A completed read-nonce write releases the payload write; the pipe needs that order.
            // A control write made before ready is followed by a read of the auth
            // characteristic.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (gattWriter != null)
                        gattWriter.next();
                    // The read nonce has been accepted, so the payload that belongs to it is
                    // written now.
                    if ((characteristic.getUuid().toString().equalsIgnoreCase("0D08deaf-99f7-48c5-ab62-ee2ec52d48b8"))) {
                        Log.i("Bluetooth", "Encrypted pipe write read_nonce characteristic");
                        writeEncryptedPayload();
                    } else if ((characteristic.getUuid().toString().equalsIgnoreCase("0D08daed-99f7-48c5-ab62-ee2ec52d48b8"))) {
                        Log.i("Bluetooth", "Encrypted pipe write write characteristic");
                    } else {
                        Log.i("Bluetooth", "Wrote characteristic " + characteristic.getUuid() + ": " + Arrays.toString(characteristic.getValue()));
                        // After a write to c2bea3d2, the status is read, and the ready branch of
                        // onCharacteristicRead reports that read as a state change.
                        if (characteristic.getUuid().toString().equalsIgnoreCase("c2bea3d2-ae33-4e9f-abee-e05377f8623f")) {
                            gattWriter.read(characteristics.getStatusCharacteristic());
                        } else if (characteristic.getUuid().toString().equalsIgnoreCase("562e4701-c08e-4547-a7b0-908823260df3")) {
                            // Only before ready does a successful 562e4701 write lead to a read of
                            // the auth characteristic. After ready, a write to it gets no
                            // follow-up here.
                            if (!ready) {
                                gattWriter.read(characteristics.getAuthCharacteristic());
                            }
                        }
                    }
                } else {
                    // Only reported while a sendCommand write is pending. Byte 1 of the value
                    // still held on the characteristic picks the state, 0 for UNLOCK and anything
                    // else for LOCK.
                    if (characteristic.getUuid().toString().equalsIgnoreCase("562e4701-c08e-4547-a7b0-908823260df3") && writePending) {
                        LockState lockState = (characteristic.getValue()[1] == 0) ? LockState.UNLOCK : LockState.LOCK;
                        writePending = false;
                        listener.onLockStateChanged(lockState, lock.getId());
                    }
                    Log.i("Bluetooth", "Writing Characteristic Failed: " + status);
                }
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (gattWriter != null)
                        gattWriter.next();
                    Log.i("Bluetooth", "Read Characteristic: " + characteristic.getUuid() + "\n Value: " + Arrays.toString(characteristic.getValue()));
                    // The UUID is lowercased so that it matches the lowercase case labels.
                    switch (characteristic.getUuid().toString().toLowerCase()) {
                        case "1a53e107-58f7-47e5-a919-acc9e05a908b":
                            try {
                                // A parse or decrypt exception is logged and ends the chain.
                                // connecting stays true, so the 30 s timeout then disconnects.
                                CommandPacket packet = new CommandPacket(characteristic.getValue());
                                switch (packet.command) {
                                    // 0x51 and 0x55 both lead to status notifications. 0x55 first
                                    // stores a shared key, and 0x05 does this only while an
                                    // attempt is running. Any other command ends the chain.
                                    case 0x51:
                                        enableStatusNotifications();
                                        break;
                                    case 0x55:
                                        // Without a key for the current user, the link is closed.
                                        Key key = lock.getKeyForUser(SessionManager.getUserUuid());
                                        if (key != null) {
                                            String accessKey = key.getAccessKey();
                                            byte[] sharedKey = CryptoUtils.decryptAes(accessKey, packet
                                                    .payload);
                                            Log.i("Bluetooth", "Shared key received");
                                            SharedPreferences prefs = context.getSharedPreferences
                                                    ("quavilor-sharedkeys", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            if (sharedKey != null) {
                                                // The shared key is stored as US-ASCII text under
                                                // the hardware id. A null result from decryptAes
                                                // skips the store but still enables notifications.
                                                editor.putString("SharedKey-" + lock.getHardwareId(), new String(sharedKey, Charset.forName("US-ASCII")));
                                                editor.apply();
                                            }
                                            enableStatusNotifications();
                                        } else {
                                            disconnect();
                                        }
                                        break;
                                    case 0x05:
                                        if (connecting) {
                                            enableStatusNotifications();
                                        }
                                }
                            } catch (Exception e) {
                                Log.d("ProtocolException", e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case "26397326-157c-4364-acad-e7441b43e3fc":
                            if (awaitingLockStatus) {
                                awaitingLockStatus = false;
                                // Only the low two bits of byte 1 count here. For example, 0x04
                                // gives 0 and so UNLOCK, while 0x02 gives 2 and so LOCK. The
                                // notification and ready paths compare the whole byte instead.
                                LockState lockState = ((characteristic.getValue()[1] & 0x3) == 0) ? LockState.UNLOCK : LockState.LOCK;
                                listener.onInitialLockState(lockState, lock.getId());


                                // If the lock has a software revision characteristic,
                                // authentication waits for that read. The read is issued directly
                                // on gatt, not through gattWriter.
                                if (characteristics.hasSoftwareRevision()) {
                                    LockBluetoothController.this.gatt.readCharacteristic(characteristics.getSoftwareRevisionCharacteristic());
                                } else {
                                    onAuthenticated();
                                }
                            } else if (!ready) {
                                // The first status read after service discovery reaches this
                                // branch and is answered as the login challenge.
                                respondToChallenge(characteristic);
                            } else {
                                Log.i("Bluetooth", "Status onCharacteristicRead: " + Arrays.toString(characteristic.getValue()));
                                if (characteristic.getValue()[1] < 2) {
                                    LockState lockState = (characteristic.getValue()[1] == 0) ? LockState.UNLOCK : LockState.LOCK;
                                    listener.onLockStateChanged(lockState, lock.getId());
                                }
                            }
                            break;

                        case "0d08daef-99f7-48c5-ab62-ee2ec52d48b8":
                            Log.i("Bluetooth", "Encrypted pipe read write_nonce characteristic");
                            // Stores the nonce read after the write-nonce descriptor is set. That
                            // descriptor is the last step of pipe setup, and
                            // fetchEncryptedRequests sends this value to the server.
                            writeNonce = ByteEncoder.encodeNonce(characteristic.getValue());
                            break;
                        case "0d08dead-99f7-48c5-ab62-ee2ec52d48b8":
                            Log.i("Bluetooth", "Encrypted pipe read read characteristic");
                            // The lock's reply is sent on to the server, which then completes the
                            // pending request.
                            sendEncryptedResponse(characteristic.getValue());
                            break;
                        case "00002a28-0000-1000-8000-00805f9b34fb":
                            // Uses the platform default charset to build the revision string.
                            lock.setSoftwareRevisionNumber(new String(characteristic.getValue()));
                            onAuthenticated();
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.i("Bluetooth", "Reading Characteristic Failed: " + status);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i("Bluetooth", "Services discovered");

                    List<BluetoothGattService> gattServices = LockBluetoothController.this.gatt.getServices();
                    // A new characteristic map and a new writer are made for each successful
                    // discovery, bound to the current gatt.
                    characteristics = new GattCharacteristics(gattServices);

                    gattWriter = new GattWriter(LockBluetoothController.this.gatt, characteristics);

                    // Starts the login by scheduling the status read that is answered as the
                    // challenge.
                    setStatusNotification(true);
                } else {
                    Log.i("Bluetooth", "onServicesDiscovered received: " + status);
                }
            }
        };
    }

    /**
     * Sets both local delivery and the remote descriptor. Pipe setup continues only if
     * onDescriptorWrite sees the UUID 0d08dead on this descriptor's characteristic.
     */
    private void enableEncryptedReadNotifications() {
        BluetoothGattCharacteristic pipeReadCharacteristic = characteristics.getPipeReadCharacteristic();
        gatt.setCharacteristicNotification(pipeReadCharacteristic, true);
        BluetoothGattDescriptor pipeReadDescriptor = pipeReadCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        pipeReadDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gattWriter.writeDescriptor(pipeReadDescriptor);
    }

    /**
     * Pipe setup continues only if onDescriptorWrite sees the UUID 0d08daef on this descriptor's
     * characteristic, which leads to a read of the write nonce.
     */
    private void enableEncryptedWriteNotifications() {
        BluetoothGattCharacteristic writeNonceCharacteristic = characteristics.getWriteNonceCharacteristic();
        gatt.setCharacteristicNotification(writeNonceCharacteristic, true);
        BluetoothGattDescriptor writeNonceDescriptor = writeNonceCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        writeNonceDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gattWriter.writeDescriptor(writeNonceDescriptor);
    }

    /**
     * Must be called after service discovery, because characteristics is read without a null
     * check. A lock without an encrypted pipe returns at once.
     */
    public void fetchEncryptedRequests() {
        if (!characteristics.hasEncryptedPipe()) {
            return;
        }

        final QuavilorClient client = QuavilorApplication.getClient();

        if (client != null) {
            // A call made while a fetch is in flight is dropped, not queued.
            if (!nonceRequestPending) {
                nonceRequestPending = true;
            } else {
                return;
            }
            client.getEncryptedRequests(lock.getId(), writeNonce).enqueue(new Callback<List<EncryptedPipeRequest>>() {
                @Override
                public void onResponse(retrofit2.Call<List<EncryptedPipeRequest>> call, Response<List<EncryptedPipeRequest>> response) {
                    if (response.isSuccessful()) {
                        Log.i("Bluetooth", "Write nonce updated");
                        List<EncryptedPipeRequest> requests = response.body();
                        List<EncryptedPipeRequest> sortedRequests = sortRequests(requests);
                        processRequests(sortedRequests, client);
                        // Cleared only after processRequests returns, and processRequests only
                        // enqueues the payload call. So the flag covers the list fetch, not the
                        // transfer to the lock.
                        nonceRequestPending = false;
                    } else {
                        Log.i("Bluetooth", "Write nonce failed");
                        nonceRequestPending = false;
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<List<EncryptedPipeRequest>> call, Throwable t) {
                    Log.i("Bluetooth", "Write nonce failed");
                    nonceRequestPending = false;
                }
            });
        }
    }

    /**
     * Sorts a copy by descending priority, and then moves the request with the stored priority id
     * to the front. For example, priorities [1, 3, 2] become [3, 2, 1], and if the stored id is on
     * the priority-1 request the result is [1, 3, 2]. Collections.sort is stable, so equal
     * priorities keep the server's order.
     */
    private List<EncryptedPipeRequest> sortRequests(List<EncryptedPipeRequest> requests) {
        List<EncryptedPipeRequest> sortedRequests = new ArrayList<>(requests);
        Collections.sort(sortedRequests, new Comparator<EncryptedPipeRequest>() {
            @Override
            public int compare(EncryptedPipeRequest o1, EncryptedPipeRequest o2) {
                return compareRequests(o1, o2);
            }

            public int compareRequests(EncryptedPipeRequest request1,
                                        EncryptedPipeRequest request2) {
                // Highest priority first
                return request2.getPriority().compareTo(request1.getPriority());
            }
        });

        // A stored id that matches no request leaves the sorted order unchanged.
        String priorityId = SensePrefs.getPriorityRequestId();
        if (null != priorityId) {
            EncryptedPipeRequest objectToMove = null;
            int positionToMoveFrom = 0;
            for (int i = 0; i < sortedRequests.size(); i++) {
                EncryptedPipeRequest thisRequest = sortedRequests.get(i);

                if (thisRequest.getRequestId().equals(priorityId)) {
                    objectToMove = thisRequest;
                    positionToMoveFrom = i;
                    break;
                }
            }

            if (null != objectToMove) {
                sortedRequests.remove(positionToMoveFrom);
                sortedRequests.add(0, objectToMove);
            }
        }

        return sortedRequests;
    }

    /**
     * Starts at most one request per call: the first in sorted order whose completed flag is "0"
     * and whose id is not in completedRequests. Entries with no completed or requestedAt value are
     * skipped. The next request starts only after sendEncryptedResponse calls
     * fetchEncryptedRequests again.
     */
    private void processRequests(List<EncryptedPipeRequest> requests, final QuavilorClient client) {
        if (requests == null) {
            return;
        }
        boolean requestMade = false;
        for (final EncryptedPipeRequest request : requests) {
            if (request == null || request.getCompleted() == null || request.getRequestedAt() == null) {
                continue;
            }
            if (request.getCompleted().equals("0") && completedRequests.get(request.getRequestId()) == null) {
                requestMade = true;
                client.getEncryptedPipeRequest(lock.getId(), request.getRequestId(), writeNonce).enqueue(new Callback<EncryptedPipePayload>() {
                    @Override
                    public void onResponse(retrofit2.Call<EncryptedPipePayload> call, Response<EncryptedPipePayload> response) {
                        if (response.isSuccessful()) {
                            // The id and payload are kept so that the read-nonce write callback
                            // and the response callback can use them.
                            pendingRequestId = request.getRequestId();
                            encryptedPayload = response.body();
                            // The read nonce goes to the lock first, and its write callback then
                            // writes the payload, which keeps the order the pipe needs.
                            byte[] readNonceData = ByteEncoder.decode(encryptedPayload.getReadNonce());
                            BluetoothGattCharacteristic readNonceCharacteristic = characteristics.getReadNonceCharacteristic();
                            readNonceCharacteristic.setValue(readNonceData);
                            gattWriter.write(readNonceCharacteristic);
                        } else {
                            nonceRequestPending = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<EncryptedPipePayload> call, Throwable t) {
                        nonceRequestPending = false;
                    }
                });
                break;
            }
        }
        // With nothing to send, the flag is cleared here so that the next fetch can run.
        if (!requestMade) {
            nonceRequestPending = false;
        }
    }

    /**
     * Runs from the read-nonce write callback and uses the payload stored by processRequests, so
     * it needs a payload to have been fetched first.
     */
    private void writeEncryptedPayload() {
        byte[] encryptedBytes = ByteEncoder.decode(encryptedPayload.getPayload());
        BluetoothGattCharacteristic writeCharacteristic = characteristics.getPipeWriteCharacteristic();
        writeCharacteristic.setValue(encryptedBytes);
        gattWriter.write(writeCharacteristic);
        Log.i("Bluetooth", "Encrypted writing: " + encryptedPayload.getPayload());
    }

    /**
     * The lock's reply is encoded with ByteEncoder.encode and posted. Any HTTP response, even an
     * error status, marks the pending request completed and fetches the next one. A network
     * failure leaves the request open, and nothing triggers a further fetch.
     */
    private void sendEncryptedResponse(byte[] readResponse) {
        String response = ByteEncoder.encode(readResponse);
        Log.i("Bluetooth", "Encrypted pipe response: " + response);
        QuavilorClient client = QuavilorApplication.getClient();
        if (client != null) {
            client.sendEncryptedPipeResponse(lock.getId(), response).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {

                    completedRequests.put(pendingRequestId, true);
                    fetchEncryptedRequests();
                }

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable t) {

                }
            });
        }

    }

    /**
     * The descriptor write finishes in onDescriptorWrite, which sets awaitingLockStatus and reads
     * the status to get the initial state.
     */
    private void enableStatusNotifications() {
        BluetoothGattCharacteristic cheshireStatus = characteristics.getStatusCharacteristic();
        gatt.setCharacteristicNotification(cheshireStatus, true);
        BluetoothGattDescriptor statusDescriptor = cheshireStatus.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        statusDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gattWriter.writeDescriptor(statusDescriptor);
        Log.i("Bluetooth", "Enabling cheshireStatus descriptor: " + statusDescriptor.getUuid());
    }

    /**
     * Ends the login. It cancels the connect timeout and marks the link ready before reporting it,
     * then starts pipe setup if the lock has a pipe.
     */
    private void onAuthenticated() {
        handler.removeCallbacks(connectTimeout);
        ready = true;
        Log.i("Bluetooth", "Cheshire authenticated");
        connecting = false;
        authenticated = true;
        listener.onAuthenticated(lock);

        if (characteristics.hasEncryptedPipe()) {
            enableEncryptedReadNotifications();
        }
        gattWriter.setPolling(reconnect);
    }

    // Status 1 matches the MAC address, status 2 the long hex; a "20000c2a" prefix is ignored
    private boolean matchesAdvertisement(int nordicStatus, String macAddress, String addressToConnectTo, String longHex) {
        Log.d("Bluetooth", "Expected: " + addressToConnectTo + ", found: " + longHex);
        // Example: a hardware id of "20000C2AAABBCC" becomes "aabbcc". With status 1, a MAC of
        // "aabbcc" matches, and so does "01aabbcc", because the first two characters are dropped
        // when the MAC is longer than 3.
        addressToConnectTo = addressToConnectTo.toLowerCase();
        if (addressToConnectTo.startsWith("20000c2a")) {
            addressToConnectTo = addressToConnectTo.substring(8);
        }
        longHex = longHex.toLowerCase();
        if (longHex.startsWith("20000c2a")) {
            longHex = longHex.substring(8);
        }

        boolean matchesAdvertisement = (nordicStatus == 1 && (macAddress.equals(addressToConnectTo) ||
                (macAddress.length() > 3 && macAddress.substring(2).equals(addressToConnectTo))));
        // Any status other than 1 or 2 never matches.
        matchesAdvertisement |= (nordicStatus == 2 && longHex.equals(addressToConnectTo));
        return matchesAdvertisement;
    }


    /**
     * Returns silently until services are discovered. This only toggles local delivery for the
     * status characteristic and writes no descriptor. On connect, the status read it
     * schedules arrives while not ready and is answered as the challenge.
     */
    private void setStatusNotification(boolean enabled) {
        if (gatt == null || characteristics == null || characteristics.getStatusCharacteristic() == null) {
            return;
        }

        gatt.setCharacteristicNotification(characteristics.getStatusCharacteristic(), enabled);

        // Read the status characteristic after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gattWriter.read(characteristics.getStatusCharacteristic());
            }
        }, 200);
    }

    /**
     * Computes HmacSHA1 over the challenge bytes, keyed with the lowercased access key as
     * US-ASCII. This goes into a command 80 packet that is written to the control characteristic
     * after 500 ms. A missing key disconnects. Other exceptions are only logged, which leaves the
     * 30 s timeout to end the attempt.
     */
    private void respondToChallenge(final BluetoothGattCharacteristic characteristic) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            Key key = lock.getKeyForUser(SessionManager.getUserUuid());
            if (key == null) {
                disconnect();
                return;
            }
            String accessKey = key.getAccessKey();
            final SecretKeySpec secret = new SecretKeySpec(accessKey.toLowerCase().getBytes("US-ASCII"), mac.getAlgorithm());
            mac.init(secret);
            final CommandPacket packet = new CommandPacket((byte) 80, null);
            packet.setPayload(mac.doFinal(characteristic.getValue()));
            final BluetoothGattCharacteristic control = characteristics.getControlCharacteristic();
            control.setValue(packet.toBytes());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gattWriter.write(control);
                }
            }, 500);


        } catch (Exception e) {
            Log.d("Bluetooth", "Exception: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before any connectGatt call. intentionalDisconnect is set before close, so a
     * later disconnect callback does not schedule a retry. The listener gets onDisconnected
     * directly from this method.
     */
    public void disconnect() {
        if (!BluetoothSupport.isBluetoothLeSupported(context))
            return;

        if (gatt == null) {
            return;
        }

        Log.d("Bluetooth", "Starting disconnection");
        intentionalDisconnect = true;
        setStatusNotification(false);

        // Stops the connect scan in case the link is closed while it is still scanning.
        scanner.stopScan(scanCallback);

        gatt.close();

        authenticated = false;
        ready = false;
        bluetoothManager = null;
        scanning = false;
        connecting = false;
        if (listener != null)
            listener.onDisconnected();
    }

    /**
     * Same as buildUserLockCommand with no log entry id.
     */
    public byte[] buildLockCommand(LockState lockState) {
        return buildUserLockCommand(lockState, null);
    }

    /**
     * The log entry id is decoded with ByteEncoder and passed as the nonce bytes of the command
     * packet.
     */
    public byte[] buildUserLockCommand(LockState lockState, String logEntryId) {
        return sendCommand(lock, lockState, ByteEncoder.decode(logEntryId));
    }

    /**
     * Returns null when there is no writer or no control characteristic. Otherwise it builds
     * command 28, sets writePending, writes the encrypted payload, and returns the packet's nonce.
     * The outcome of the write arrives later in onCharacteristicWrite. A missing key disconnects
     * but the nonce is still returned.
     */
    public byte[] sendCommand(final Lock lock, final LockState lockState, final byte[] nonces) {
        if (gattWriter == null) {
            return null;
        }

        if (characteristics == null || characteristics.getControlCharacteristic() == null) {
            return null;
        }
        final BluetoothGattCharacteristic characteristic = characteristics.getControlCharacteristic();

        final CommandPacket command = new CommandPacket((byte) 28, nonces);
        writePending = true;

        // Runs on the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Key key = lock.getKeyForUser(SessionManager.getUserUuid());

                    if (key == null) {
                        disconnect();
                        return;
                    }

                    String accessKey = key.getAccessKey();
                    command.setEncryptedPayload(accessKey, lockState);

                    characteristic.setValue(command.toBytes());
                    gattWriter.write(characteristic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).run();


        return command.getNonce();
    }

    public interface DeviceScanListener {
        void onDeviceFound(BluetoothDevice device, String macAddress, boolean isBridge);
    }

    /**
     * foundDevices is reset even when Bluetooth is off, and in that case nothing starts and
     * nothing is reported. The scan uses the scanner's default settings and no filter.
     */
    public void startDiscovery(final DeviceScanListener scanListener) {
        foundDevices = new ArrayList<>();
        if (!isBluetoothEnabled()) {
            return;
        }
        discoveryCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                final ScanRecord record = result.getScanRecord();
                if (record == null) {
                    return;
                }
                final byte[] recordBytes = record.getBytes();

                final BluetoothDevice device = result.getDevice();
                if (discovering) {
                    if (!foundDevices.contains(device)) {
                        foundDevices.add(device);

                        String longHex = AdvertisementParser.parseLongHex(recordBytes);

                        // A device counts as a bridge when its advertised name equals "Quavilor
                        // Bridge", ignoring case. longHex is passed as the macAddress argument.
                        scanListener.onDeviceFound(device, longHex, "Quavilor Bridge".equalsIgnoreCase(device.getName()));
                    }
                }
            }
        };

        try {
            scanner.startScan(discoveryCallback);
            // Set only after startScan returns, so a scan that throws never reports devices.
            discovering = true;
        } catch (Exception e) {
            Log.e("Bluetooth", e.getMessage());
        }
    }

    /**
     * The flag is cleared at once, so results that arrive before the stop takes effect are
     * dropped. The stop itself is posted only while the adapter is enabled.
     */
    public void stopDiscovery() {
        discovering = false;
        if (isBluetoothEnabled()) {
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    scanner.stopScan(discoveryCallback);
                    Log.i("Bluetooth", "Discovering devices stopped");
                }
            });
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A null or empty list starts no scan and no timeout. Results are not deduplicated, so a lock
     * can be reported once for each of its advertisements until the scan stops.
     */
    public void scanForLocks(final List<Lock> locks, final LockFoundListener listener, int timeoutMillis) {
        if (null == locks || locks.size() == 0) {
            return;
        }

        lockScanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                final int rssi = result.getRssi();

                final ScanRecord record = result.getScanRecord();
                if (record == null) {
                    return;
                }
                final byte[] recordBytes = record.getBytes();

                notifyLockFound(rssi, recordBytes, locks, listener);
            }
        };

        try {
            scanner.startScan(lockScanCallback);
            // Shares the discovering flag with startDiscovery. Only stopDiscovery clears it.
            discovering = true;
        } catch (Exception e) {
            Log.e("Bluetooth", e.getMessage());
        }

        // The timeout is posted even if startScan threw, so onTimeout still fires after
        // timeoutMillis.
        handler.postDelayed(scanTimeout, timeoutMillis);
    }

    /**
     * The timeout passes false since it is already running; other callers pass true so
     * onTimeout does not fire later.
     */
    public void stopScan(boolean removeTimeout) {
        // The stop is posted only while the adapter is enabled. The timeout is removed whenever
        // removeTimeout is true.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    scanner.stopScan(lockScanCallback);
                    Log.i("Bluetooth", "Sense scan stopped");
                }
            });
        }

        if (removeTimeout && handler != null) {
            handler.removeCallbacks(scanTimeout);
        }
    }

    public interface LockFoundListener {
        void onLockFound(Lock lock, int rssi);
    }

    /**
     * Reports only the first lock in list order that matches. Locks with no hardware id are
     * skipped.
     */
    private void notifyLockFound(int rssi, byte[] recordBytes, List<Lock> locks, LockFoundListener listener) {

        int nordicStatus = AdvertisementParser.parseStatus(recordBytes);
        String macAddress = AdvertisementParser.parseMacAddress(recordBytes);
        String longHex = AdvertisementParser.parseLongHex(recordBytes);

        for (Lock aLock : locks) {
            String hardwareId = aLock.getHardwareId();
            if (hardwareId != null) {
                String hwAddress = hardwareId.toLowerCase();
                if (matchesAdvertisement(nordicStatus, macAddress, hwAddress, longHex)) {
                    Log.i("Bluetooth", "Device found");
                    listener.onLockFound(aLock, rssi);
                    break;
                }
            }
        }
    }
}
