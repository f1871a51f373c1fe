// GATT link to the ring: writes command frames, broadcasts notified frames, reply time-outs and link states 1-11.
package com.lm.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lm.sdk.utils.BLEUtils;
import com.lm.sdk.utils.CMDUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * All state is static and changed only on the main looper. Public calls and every GATT callback
 * post to handler, so the fields need no locks, and each step first checks that its gatt is still
 * the current one.
 */
public class RingLink {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * This descriptor is written with ENABLE_NOTIFICATION_VALUE to switch on notifications from
     * the notify characteristic.
     */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Link states, as LmAPILite.addWLSCmdListener reads them: 1-6 connecting, 7 ready, 8-11 failed.
     */
    private static final int CONNECTING = 1;
    /**
     * A successful connect runs 1, 2, 3, 4, 5, 6, 7 in order. Each callback step refuses to run
     * unless linkState is the value set just before it.
     */
    private static final int LINK_UP = 2;
    private static final int DISCOVERING = 3;
    private static final int DISCOVERED = 4;
    private static final int ENABLING_NOTIFY = 5;
    private static final int WRITING_CCC = 6;
    private static final int READY = 7;
    /**
     * DISCONNECTED is reported when a ready link drops or disconnect is called; a drop before
     * READY reports CONNECT_FAILED instead.
     */
    private static final int DISCONNECTED = 8;
    private static final int CONNECT_FAILED = 9;
    private static final int NO_SERVICE = 10;
    private static final int NOTIFY_FAILED = 11;

    /**
     * The MTU result is not checked: discovery starts on any onMtuChanged, whatever its status.
     */
    private static final int MTU = 247;
    /**
     * A written frame may wait this long for a notified frame with the same third byte before its
     * time-out is broadcast.
     */
    private static final long REPLY_TIMEOUT_MS = 5000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds frames not yet written; only one GATT write is outstanding at a time, tracked by
     * writing.
     */
    private static final Deque<byte[]> queue = new ArrayDeque<>();
    /**
     * Holds written frames still awaiting a reply, each also posted on handler as its own time-out
     * runnable.
     */
    private static final List<Pending> pending = new ArrayList<>();
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic writeCharacteristic;
    /**
     * The last value passed to state(), or 0 before the first connect.
     */
    private static int linkState;
    private static boolean writing;

    /**
     * Connects the ring with this address; LmAPILite.init must have run. Progress and the outcome
     * arrive as com.nokelock.y.ble_connect_state_change broadcasts.
     */
    public static void connect(final String mac) {
        // This is checked on the caller's thread, so a missing init throws at once instead of
        // inside the posted runnable.
        if (BaseLmAPi.mApplication == null) {
            throw new IllegalStateException("LmAPILite.init has not been called");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                open(mac);
            }
        });
    }

    public static void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no link object, such as after a failed connect, nothing is closed or
                // broadcast.
                if (gatt != null) {
                    close();
                    state(DISCONNECTED);
                }
            }
        });
    }

    static void write(final byte[] frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A frame sent while the link is not ready is not queued; it is reported at once
                // with the same time-out broadcast as a lost reply.
                if (linkState != READY) {
                    timeOut(frame);
                    return;
                }
                queue.addLast(frame);
                pump();
            }
        });
    }

    private static void open(String mac) {
        // A new connect drops any previous link first, cancelling its queued frames and reply
        // timers without broadcasting them.
        if (gatt != null) {
            close();
        }
        // checkBluetoothAddress accepts only upper-case hex, so the address is normalised before
        // both the check and storing it in BLEUtils.mac.
        mac = mac.toUpperCase(Locale.ROOT);
        BLEUtils.mac = mac;
        // CONNECTING is broadcast before the adapter checks, so a failure inside open shows as 1
        // followed by 9.
        state(CONNECTING);
        BluetoothManager manager = BaseLmAPi.mApplication.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        try {
            if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                state(CONNECT_FAILED);
                return;
            }
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            gatt = device.connectGatt(BaseLmAPi.mApplication, false, callback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            gatt = null;
        }
        if (gatt == null) {
            state(CONNECT_FAILED);
        }
    }

    private static void close() {
        // The field is cleared before disconnecting, so later callbacks for this object fail their
        // g != gatt checks and are ignored.
        BluetoothGatt g = gatt;
        gatt = null;
        writeCharacteristic = null;
        writing = false;
        queue.clear();
        // Reply timers are cancelled, so no time-out broadcast follows a close.
        for (Pending p : pending) {
            handler.removeCallbacks(p);
        }
        pending.clear();
        try {
            g.disconnect();
            g.close();
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Every failure path ends here: the link is closed first and the given failure state is
     * broadcast afterwards.
     */
    private static void fail(int state) {
        close();
        state(state);
    }

    private static void connectionChanged(BluetoothGatt g, int status, int newState) {
        if (g != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected report is ignored once the handshake has moved past CONNECTING.
            if (linkState != CONNECTING) {
                return;
            }
            state(LINK_UP);
            // If the MTU request cannot be started, discovery begins directly; otherwise
            // onMtuChanged starts it.
            if (!g.requestMtu(MTU)) {
                discover(g);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            // Any other status, or a disconnect, ends the link: after READY it counts as a drop
            // (8), earlier as a failed connection (9).
            fail(linkState == READY ? DISCONNECTED : CONNECT_FAILED);
        }
    }

    private static void discover(BluetoothGatt g) {
        if (g != gatt || linkState != LINK_UP) {
            return;
        }
        state(DISCOVERING);
        // A false return means the discovery request was never sent, which is reported as
        // NO_SERVICE.
        if (!g.discoverServices()) {
            fail(NO_SERVICE);
        }
    }

    private static void servicesDiscovered(BluetoothGatt g, int status) {
        if (g != gatt || linkState != DISCOVERING) {
            return;
        }
        state(DISCOVERED);
        // A failed discovery status is treated like a missing service.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE_UUID) : null;
        BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        if (write == null || notify == null) {
            fail(NO_SERVICE);
            return;
        }
        // The write characteristic is stored before notifications are confirmed, but pump only
        // uses it once the state is READY.
        writeCharacteristic = write;
        state(ENABLING_NOTIFY);
        BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_UUID);
        // Notifications need both the local enable and the descriptor write to the ring; if either
        // step fails, the link ends with NOTIFY_FAILED.
        if (!g.setCharacteristicNotification(notify, true) || ccc == null) {
            fail(NOTIFY_FAILED);
            return;
        }
        state(WRITING_CCC);
        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!g.writeDescriptor(ccc)) {
            fail(NOTIFY_FAILED);
        }
    }

    private static void notificationsEnabled(BluetoothGatt g, int status) {
        if (g != gatt || linkState != WRITING_CCC) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(NOTIFY_FAILED);
            return;
        }
        // READY is set only after the ring confirms the descriptor write, so no command goes out
        // before its reply can arrive.
        state(READY);
    }

    private static void pump() {
        // Only one write is in flight at a time; written() sends the next frame once the stack
        // confirms the previous one.
        if (writing || queue.isEmpty()) {
            return;
        }
        byte[] frame = queue.removeFirst();
        writeCharacteristic.setValue(frame);
        writing = true;
        // If the stack refuses the write, that frame is reported as timed out and the next queued
        // frame is tried, so one refusal does not stall the queue.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            writing = false;
            timeOut(frame);
            pump();
            return;
        }
        // Frames of two bytes or fewer get no reply timer because replies are matched on byte
        // index 2. For example, a 5-byte frame whose third byte is 0x12 waits up to 5000 ms for a
        // notified frame whose third byte is also 0x12.
        if (frame.length > 2) {
            Pending p = new Pending(frame);
            pending.add(p);
            handler.postDelayed(p, REPLY_TIMEOUT_MS);
        }
    }

    private static void written(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        // The write status is ignored; any confirmation frees the link for the next frame.
        writing = false;
        pump();
    }

    private static void received(BluetoothGatt g, byte[] frame) {
        if (g != gatt || frame == null) {
            return;
        }
        // The oldest pending frame with the same third byte is matched, so two outstanding
        // commands with equal third bytes are answered in the order they were sent.
        if (frame.length > 2) {
            for (Pending p : pending) {
                if (p.frame[2] == frame[2]) {
                    pending.remove(p);
                    handler.removeCallbacks(p);
                    break;
                }
            }
        }
        // Every notified frame is broadcast, whether or not it answered a pending command.
        Intent intent = new Intent("com.nokelock.y.ble_data");
        intent.putExtra("com.nokelock.y.ble_data_byte", frame);
        LmAPILite.sendBroadcast(intent);
    }

    private static void timeOut(byte[] frame) {
        Intent intent = new Intent("com.nokelock.y.ble_data_time_out");
        // The frame's hex text tells the receiver which command got no reply.
        intent.putExtra("CMD_ERROR", CMDUtils.toHexString(frame));
        LmAPILite.sendBroadcast(intent);
    }

    private static void state(int state) {
        linkState = state;
        // BLEUtils.setGetToken receives true for READY and false for every other state.
        BLEUtils.setGetToken(state == READY);
        Intent intent = new Intent("com.nokelock.y.ble_connect_state_change");
        intent.putExtra("com.nokelock.y.ble_connect_state", state);
        LmAPILite.sendBroadcast(intent);
    }

    /**
     * The reply timer for one frame runs only if received() has not cancelled it first; it then
     * removes itself from pending and broadcasts the time-out.
     */
    private static final class Pending implements Runnable {
        final byte[] frame;

        Pending(byte[] frame) {
            this.frame = frame;
        }

        @Override
        public void run() {
            pending.remove(this);
            timeOut(frame);
        }
    }

    /**
     * Callbacks arrive on a binder thread and only hand their arguments to the main-looper
     * handler; all state changes happen in the static methods above.
     */
    private static final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectionChanged(g, status, newState);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, int mtu, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    discover(g);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notificationsEnabled(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    written(g);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Older platforms call this form, which reads the value from the characteristic; the
            // three-argument overload receives the value directly, and both go through changed.
            changed(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(g, characteristic, value);
        }

        private void changed(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (!NOTIFY_UUID.equals(characteristic.getUuid()) || value == null) {
                return;
            }
            // The value is copied on the binder thread because the characteristic's buffer can be
            // overwritten by the next notification before the posted runnable runs.
            final byte[] frame = Arrays.copyOf(value, value.length);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    received(g, frame);
                }
            });
        }
    };
}
