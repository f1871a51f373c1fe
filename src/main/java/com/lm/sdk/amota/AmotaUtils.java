// Ambiq AMOTA firmware update: opens the ring's AMOTA GATT service and sends the image frame by frame.
package com.lm.sdk.amota;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lm.sdk.R;
import com.lm.sdk.inter.LmOtaProgressListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * All steps run on the main looper through handler. init connects and startAmota loads the image,
 * and whichever of the two finishes last sends the header frame. After that, each reply from the
 * ring triggers the next step: data packets, then verify, then reset.
 */
public class AmotaUtils {
    private static final UUID SERVICE_UUID = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e1011");
    private static final UUID RX_UUID = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0001");
    private static final UUID TX_UUID = UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0002");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // 帧：长度(2字节小端，= 数据长度 + 4) | 命令 | 数据 | 数据的CRC32(4字节小端)；设备回复：长度 | 命令 | 状态(0 成功)
    private static final int CMD_HEADER = 1;
    private static final int CMD_DATA = 2;
    private static final int CMD_VERIFY = 3;
    private static final int CMD_RESET = 4;
    /**
     * The first 48 bytes of the image go in the header frame; only the rest is streamed as data
     * and counted for progress.
     */
    private static final int HEADER_SIZE = 48;
    private static final int PACKET_SIZE = 512;
    /**
     * Each frame is split into 20-byte GATT writes. For example, a full data frame of 3 + 512 + 4
     * = 519 bytes goes out as 26 writes: 25 of 20 bytes and one of 19.
     */
    private static final int WRITE_SIZE = 20;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds chunks not yet written; they go one at a time, each after the previous
     * onCharacteristicWrite.
     */
    private static final ArrayDeque<byte[]> writes = new ArrayDeque<>();

    private static Context context;
    private static String filePath;
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic rx;
    /**
     * Becomes true once the ring confirms the notification descriptor write.
     */
    private static boolean ready;
    private static boolean writing;
    private static LmOtaProgressListener listener;
    private static byte[] firmware;
    /**
     * Counts the data bytes acknowledged so far, not including the header.
     */
    private static int sent;
    /**
     * Holds the size of the data frame in flight, which is added to sent when its reply arrives.
     */
    private static int pending;

    public static void init(String path, String address, Activity activity) {
        // Any earlier session is torn down first, which also clears the listener and any loaded
        // image.
        destoryAmota(activity);
        context = activity.getApplicationContext();
        filePath = path;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // onConnectionStateChange starts service discovery once this link comes up.
        gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public static void startAmota(Activity activity, LmOtaProgressListener lmOtaProgressListener) {
        context = activity.getApplicationContext();
        listener = lmOtaProgressListener;
        // Without a prior init there is no link, and the failure is reported through the listener
        // just stored.
        if (gatt == null) {
            fail(R.string.dfu_updata_state7);
            return;
        }
        File file = new File(filePath);
        byte[] image = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully throws an EOFException, an IOException, if the file is shorter than its
            // reported length, and that is handled like an unreadable file.
            in.readFully(image);
        } catch (IOException e) {
            fail(R.string.dfu_updata_file);
            return;
        }
        // An image of exactly 48 bytes has no data, so the header reply leads straight to verify.
        if (image.length < HEADER_SIZE) {
            fail(R.string.dfu_updata_file);
            return;
        }
        firmware = image;
        sent = 0;
        // If the link is not ready yet, onLinkReady sends the header once it is.
        if (ready) {
            sendFrame(CMD_HEADER, Arrays.copyOf(firmware, HEADER_SIZE));
        }
    }

    public static void destoryAmota(Activity activity) {
        // Every callback already posted is dropped, so replies queued for the old link are
        // discarded.
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
        rx = null;
        ready = false;
        writing = false;
        writes.clear();
        firmware = null;
        listener = null;
    }

    private static void onLinkReady() {
        ready = true;
        if (firmware != null) {
            sendFrame(CMD_HEADER, Arrays.copyOf(firmware, HEADER_SIZE));
        }
    }

    private static void onReply(byte[] reply) {
        // A reply needs at least length, command and status bytes; shorter replies, and replies
        // when no update is running, are ignored.
        if (firmware == null || reply == null || reply.length < 4) {
            return;
        }
        // A non-zero status byte aborts the whole update.
        if (reply[3] != 0) {
            fail(R.string.dfu_updata_state7);
            return;
        }
        switch (reply[2]) {
            case CMD_HEADER:
                sendData();
                break;
            case CMD_DATA:
                // Progress is computed over data bytes only, using long arithmetic. For example,
                // with 2,048 data bytes, the first acknowledged packet gives 512 * 100 / 2048 =
                // 25.
                sent += pending;
                listener.onProgress((int) ((long) sent * 100 / (firmware.length - HEADER_SIZE)));
                sendData();
                break;
            case CMD_VERIFY:
                // Listener and image are cleared before the reset frame, so any reply to it is
                // ignored and a later disconnect releases the link without reporting an error.
                LmOtaProgressListener done = listener;
                firmware = null;
                listener = null;
                sendFrame(CMD_RESET, new byte[0]);
                done.onComplete();
                break;
        }
    }

    private static void sendData() {
        int total = firmware.length - HEADER_SIZE;
        if (sent >= total) {
            sendFrame(CMD_VERIFY, new byte[0]);
            return;
        }
        // The last packet may be short; for example, 1,100 data bytes go as 512, 512 and 76.
        pending = Math.min(PACKET_SIZE, total - sent);
        int offset = HEADER_SIZE + sent;
        sendFrame(CMD_DATA, Arrays.copyOfRange(firmware, offset, offset + pending));
    }

    private static void sendFrame(int cmd, byte[] data) {
        // For example, the 48-byte header gives a length field of 52 and a frame of 55 bytes.
        int length = data.length + 4;
        byte[] frame = new byte[3 + length];
        frame[0] = (byte) length;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) cmd;
        System.arraycopy(data, 0, frame, 3, data.length);
        CRC32 crc = new CRC32();
        // The CRC covers only the data, so verify and reset frames carry the CRC of zero bytes.
        crc.update(data);
        long value = crc.getValue();
        for (int i = 0; i < 4; i++) {
            frame[3 + data.length + i] = (byte) (value >> (8 * i));
        }
        // Chunks are queued behind any still waiting, so the writes of two frames never
        // interleave.
        for (int start = 0; start < frame.length; start += WRITE_SIZE) {
            writes.add(Arrays.copyOfRange(frame, start, Math.min(start + WRITE_SIZE, frame.length)));
        }
        writeNext();
    }

    private static void writeNext() {
        // Nothing is written while a write is in flight or after teardown has cleared gatt.
        if (writing || writes.isEmpty() || gatt == null) {
            return;
        }
        writing = true;
        rx.setValue(writes.poll());
        if (!gatt.writeCharacteristic(rx)) {
            fail(R.string.dfu_updata_state7);
        }
    }

    private static void fail(int messageId) {
        // The listener is captured first because destoryAmota clears it; the error is delivered
        // only after the link is closed.
        LmOtaProgressListener failed = listener;
        String message = context.getString(messageId);
        destoryAmota(null);
        if (failed != null) {
            failed.error(message);
        }
    }

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        // Discovery status is not checked here; onServicesDiscovered fails the
                        // update if the service is absent.
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A disconnect during an update is a failure; otherwise the link is
                        // released and ready cleared, so a new init is needed before startAmota.
                        if (firmware != null) {
                            fail(R.string.dfu_updata_state7);
                        } else {
                            g.close();
                            gatt = null;
                            ready = false;
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_UUID);
                    BluetoothGattDescriptor cccd = tx == null ? null : tx.getDescriptor(CCCD_UUID);
                    rx = service == null ? null : service.getCharacteristic(RX_UUID);
                    // The update needs the write characteristic, the reply characteristic's
                    // descriptor and local notifications; if any is missing, the session ends.
                    if (rx == null || cccd == null || !g.setCharacteristicNotification(tx, true)) {
                        fail(R.string.dfu_updata_state7);
                        return;
                    }
                    // Writes with response make each onCharacteristicWrite arrive only after the
                    // ring accepts the chunk, which paces the next one.
                    rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(cccd);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // Only a successful descriptor write marks the link ready.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onLinkReady();
                    } else {
                        fail(R.string.dfu_updata_state7);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // writing is cleared before continuing or failing, so the next chunk can be
                    // written.
                    writing = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeNext();
                    } else {
                        fail(R.string.dfu_updata_state7);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (!TX_UUID.equals(characteristic.getUuid())) {
                return;
            }
            // The value is read on the binder thread and posted, so reply handling runs on the
            // main looper.
            final byte[] reply = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        onReply(reply);
                    }
                }
            });
        }
    };
}
