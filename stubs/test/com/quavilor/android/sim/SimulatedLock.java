/*
 * Stands in for a Bluetooth LE door lock in tests: it plays the lock's side of the protocol that
 * bluetooth/LockBluetoothController speaks (advertisement, HMAC challenge, encrypted 0x1C command,
 * status notifications, encrypted pipe) through Robolectric's Bluetooth shadows.
 */
package com.quavilor.android.sim;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.quavilor.android.bluetooth.AdvertisementParser;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Building the lock registers a connection interceptor on its Robolectric device, so each GATT the
 * app opens reaches accept, which offers the service, resets authentication, subscriptions and the
 * challenge, and puts Peer between the shadow GATT and the app's callback. Peer hands each
 * characteristic write to onWritten before passing it on, so the lock's state and values have
 * already changed when the app hears its write completed. A CONTROL packet 0x50 must carry the
 * HMAC of the current challenge before 0x1C commands or pipe traffic are honoured. Notifications
 * and the connected report are posted to the main looper, so a test must run that looper to see
 * them, and advertise must be called before the scan starts.
 */
public class SimulatedLock {

    static final UUID PIPE_SERVICE = UUID.fromString("0d08ecec-99f7-48c5-ab62-ee2ec52d48b8");
    static final UUID PIPE_READ_NONCE = UUID.fromString("0d08deaf-99f7-48c5-ab62-ee2ec52d48b8");
    static final UUID PIPE_READ = UUID.fromString("0d08dead-99f7-48c5-ab62-ee2ec52d48b8");
    static final UUID PIPE_WRITE_NONCE = UUID.fromString("0d08daef-99f7-48c5-ab62-ee2ec52d48b8");
    static final UUID PIPE_WRITE = UUID.fromString("0d08daed-99f7-48c5-ab62-ee2ec52d48b8");
    static final UUID AUTH = UUID.fromString("1a53e107-58f7-47e5-a919-acc9e05a908b");
    static final UUID CONTROL = UUID.fromString("562e4701-c08e-4547-a7b0-908823260df3");
    static final UUID STATUS = UUID.fromString("26397326-157c-4364-acad-e7441b43e3fc");
    static final UUID DATA = UUID.fromString("c2bea3d2-ae33-4e9f-abee-e05377f8623f");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // AD type 0x07 value of a lock whose manufacturer data carries its hardware id
    private static final byte[] LOCK_SERVICE_KEY = AdvertisementParser.firstServiceUuid;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String hardwareId;
    private final String accessKey;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<UUID> subscribed = new HashSet<>();
    private final BluetoothGattService lockService;

    private boolean locked;
    private boolean authenticated;
    private byte[] challenge;
    private byte[] readNonce;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /**
     * @param address   the radio address the lock is seen under
     * @param hardwareId the id the app knows the lock by (lower-case hex text)
     * @param accessKey the key the lock shares with the user's key
     */
    public SimulatedLock(String address, String hardwareId, String accessKey, boolean locked) {
        this.hardwareId = hardwareId;
        this.accessKey = accessKey;
        this.locked = locked;
        lockService = service(PIPE_SERVICE, PIPE_READ_NONCE, PIPE_READ, PIPE_WRITE_NONCE, PIPE_WRITE,
                AUTH, CONTROL, STATUS, DATA);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    public boolean isLocked() {
        return locked;
    }

    /** Puts this lock's advertisement on the air for the next scan that starts. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(1 + LOCK_SERVICE_KEY.length);
        record.write(0x07);
        record.write(LOCK_SERVICE_KEY, 0, LOCK_SERVICE_KEY.length);
        byte[] id = hardwareId.getBytes(StandardCharsets.US_ASCII);
        record.write(1 + 2 + id.length);
        record.write(0xFF);
        record.write(0x12); // company id, two bytes
        record.write(0x34);
        record.write(id, 0, id.length);
        record.write(1 + id.length); // and as its name, which setup's detection reads
        record.write(0x09);
        record.write(id, 0, id.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -60, 0L);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            characteristic.setValue(new byte[0]);
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        return lockService.getCharacteristic(uuid);
    }

    /** A central connects: offer the services, hand out a fresh challenge, report the link up. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(lockService);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Peer());
        authenticated = false;
        subscribed.clear();
        challenge = new byte[16];
        RANDOM.nextBytes(challenge);
        characteristic(STATUS).setValue(challenge);
        characteristic(AUTH).setValue(new byte[0]);
        characteristic(PIPE_WRITE_NONCE).setValue(randomNonce());
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
    }

    /** What the lock does with a value written to one of its characteristics. */
    private void onWritten(UUID uuid, byte[] value) {
        if (uuid.equals(CONTROL)) {
            byte[] payload = parse(value);
            if (payload == null) {
                return;
            }
            if (value[0] == 0x50 && Arrays.equals(payload, hmac(challenge))) {
                authenticated = true;
                characteristic(AUTH).setValue(packet(0x51, new byte[0]));
                characteristic(STATUS).setValue(statusValue());
            } else if (value[0] == 0x1C && authenticated) {
                byte[] plain = aes(Cipher.DECRYPT_MODE, payload);
                if (crc(Arrays.copyOf(plain, 14), 14) == (((plain[14] & 0xff) << 8) | (plain[15] & 0xff))) {
                    locked = plain[5] == 0x01;
                    notifyValue(STATUS, statusValue());
                }
            }
        } else if (uuid.equals(PIPE_READ_NONCE) && authenticated) {
            readNonce = value.clone();
        } else if (uuid.equals(PIPE_WRITE) && authenticated && readNonce != null) {
            // The pipe's content is between the server and the lock; this lock answers with what it
            // was sent and moves its write nonce on.
            readNonce = null;
            notifyValue(PIPE_READ, value.clone());
            notifyValue(PIPE_WRITE_NONCE, randomNonce());
        }
    }

    private byte[] statusValue() {
        return new byte[]{0x00, (byte) (locked ? 1 : 0)};
    }

    private static byte[] randomNonce() {
        byte[] nonce = new byte[2];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    /** Sets the value and, when the central subscribed, notifies it a moment later. */
    private void notifyValue(UUID uuid, final byte[] value) {
        final BluetoothGattCharacteristic c = characteristic(uuid);
        c.setValue(value);
        if (subscribed.contains(uuid)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(gatt).isClosed()) {
                        app.onCharacteristicChanged(gatt, c, value);
                    }
                }
            });
        }
    }

    /** Payload of a well-formed packet [cmd][n0][n1][len][payload][crc hi][crc lo], else null. */
    private static byte[] parse(byte[] packet) {
        if (packet == null || packet.length < 6 || packet.length != 6 + (packet[3] & 0xff)) {
            return null;
        }
        int crc = crc(packet, packet.length - 2);
        if (crc != (((packet[packet.length - 2] & 0xff) << 8) | (packet[packet.length - 1] & 0xff))) {
            return null;
        }
        return Arrays.copyOfRange(packet, 4, packet.length - 2);
    }

    private static byte[] packet(int command, byte[] payload) {
        byte[] packet = new byte[6 + payload.length];
        packet[0] = (byte) command;
        packet[1] = (byte) RANDOM.nextInt(256);
        packet[2] = (byte) RANDOM.nextInt(256);
        packet[3] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        int crc = crc(packet, 4 + payload.length);
        packet[packet.length - 2] = (byte) (crc >> 8);
        packet[packet.length - 1] = (byte) crc;
        return packet;
    }

    // CRC-16/ARC: reflected polynomial 0xA001, start 0
    private static int crc(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    // HMAC-SHA1 keyed with the lower-cased access key
    private byte[] hmac(byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKey.toLowerCase().getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // One AES block keyed with the access key's first 16 bytes (zero IV, so one CBC block is ECB)
    private byte[] aes(int mode, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(accessKey.getBytes(StandardCharsets.US_ASCII), 16), "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sits between the shadow GATT and the app's callback so the lock sees each request first. A
     * GATT the app has closed hears nothing more, as on a phone (the shadow still answers it).
     */
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (shadowOf(g).isClosed()) {
                return;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (shadowOf(g).isClosed()) {
                return;
            }
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (shadowOf(g).isClosed()) {
                return;
            }
            onWritten(c.getUuid(), shadowOf(g).getLatestWrittenBytes());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (shadowOf(g).isClosed()) {
                return;
            }
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (shadowOf(g).isClosed()) {
                return;
            }
            if (d.getUuid().equals(CCCD) && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                subscribed.add(d.getCharacteristic().getUuid());
            }
            app.onDescriptorWrite(g, d, status);
        }
    }
}
