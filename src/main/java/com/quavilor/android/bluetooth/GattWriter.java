/*
 * Serializes GATT reads, writes and descriptor writes on one connection so that only one is
 * outstanding at a time. enqueue starts an operation at once only when the queue was empty;
 * otherwise it waits until the caller calls next, which drops the finished operation and starts
 * the oldest remaining one. With polling on, a Handler task runs every 2500 ms and queues a
 * keep-alive on the control characteristic whenever the queue is idle and nothing was sent for
 * over 2500 ms.
 */
package com.quavilor.android.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class GattWriter {
    /**
     * Ordered by QueuedOperation timestamp, so the head is always the oldest operation; the
     * running operation stays in the queue until next removes it.
     */
    private BlockingQueue<QueuedOperation> queue = new PriorityBlockingQueue<QueuedOperation>();
    private BluetoothGatt gatt;
    /**
     * Only the constructor sets this true; after clear, execute skips every GATT call.
     */
    private boolean active;
    private QueuedOperation current;
    private GattCharacteristics characteristics;

    private boolean polling;
    private Handler handler;
    /**
     * Time of the last execute while polling; poll compares against it to decide on a keep-alive.
     */
    private long lastSentTime;
    private Runnable pollTask;
    private Timer timer;

    public GattWriter(BluetoothGatt gatt, GattCharacteristics characteristics) {
        this.gatt = gatt;
        this.active = true;
        this.characteristics = characteristics;
    }

    /**
     * Turning polling on builds a fresh Handler and poll task on the calling thread's Looper,
     * preparing one if needed, and polls immediately; turning it off only stops future reposts.
     */
    public void setPolling(boolean poll) {
        this.polling = poll;
        if (this.polling) {
            this.setupPoller();
            this.poll();
        }
    }

    public void read(BluetoothGattCharacteristic characteristic) {
        enqueue(new QueuedOperation(0, characteristic));
    }

    public void write(BluetoothGattCharacteristic characteristic) {
        enqueue(new QueuedOperation(1, characteristic));
    }

    public void writeDescriptor(BluetoothGattDescriptor descriptor) {
        enqueue(new QueuedOperation(2, descriptor));
    }

    public synchronized void clear() {
        this.active = false;

        if (handler != null)
            handler.removeCallbacks(pollTask);
        if (timer != null)
            timer.cancel();

        queue.clear();
    }

    public synchronized void next() {
        if (!queue.isEmpty()) {
            // Removes the operation that just finished; QueuedOperation does not override equals,
            // so only that exact object is removed.
            queue.remove(current);
        }

        if (!queue.isEmpty()) {
            current = queue.peek();
            execute(current);
        }
    }

    private void setupPoller() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        this.handler = new Handler();
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                poll();
            }
        };
    }

    private void poll() {
        if (active && polling) {
            handler.postDelayed(pollTask, 2500L);
            // A keep-alive is sent only when the queue is empty, so it never jumps ahead of queued
            // work.
            if (System.currentTimeMillis() - lastSentTime > 2500L && queue.isEmpty())
                sendKeepAlive();
        }
    }

    private void sendKeepAlive() {
        BluetoothGattCharacteristic control = this.characteristics.getControlCharacteristic();
        try {
            // A zero-length command, so its frame is complete on construction and toBytes cannot
            // throw here.
            CommandPacket commandPacket = new CommandPacket((byte) 0x60, null);
            control.setValue(commandPacket.toBytes());
        } catch (ProtocolException protocolException) {
            return;
        }
        this.enqueue(new QueuedOperation(1, control));
    }

    private synchronized void enqueue(QueuedOperation operation) {
        queue.add(operation);

        if (queue.size() == 1) {
            this.current = operation;
            execute(this.current);
        }
    }

    private void execute(final QueuedOperation operation) {
        if (active) {
            switch (operation.getType()) {
                case 0:
                    performRead(operation.getCharacteristic());
                    break;
                case 1:
                    performWrite(operation.getCharacteristic());
                    break;
                case 2:
                    performDescriptorWrite(operation.getDescriptor());
                    break;
            }
        }
        if (polling) {
            lastSentTime = System.currentTimeMillis();
            // One pending check at a time: the one after the latest operation
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            // After 2500 ms the timer thread calls setPolling with the current flag, which
            // rebuilds the poller and polls again.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setPolling(polling);
                }
            }, 2500L);
        }
    }

    private void performRead(BluetoothGattCharacteristic characteristic) {
        gatt.readCharacteristic(characteristic);
    }

    private void performWrite(BluetoothGattCharacteristic characteristic) {
        gatt.writeCharacteristic(characteristic);
    }

    private void performDescriptorWrite(BluetoothGattDescriptor descriptor) {
        gatt.writeDescriptor(descriptor);
    }
}
