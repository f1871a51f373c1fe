/*
 * Stand-in for a BLE device (not rebuilt here): it advertises to every active scan through
 * Robolectric's scanner shadow and, when an app connects, serves its GATT services through
 * Robolectric's gatt shadow, seeing each write the app makes and notifying values back.
 */
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.UUID

abstract class StandInDevice(val address: String, val name: String?, val rssi: Int = -60) {
    protected val handler = Handler(Looper.getMainLooper())
    protected val adapter: BluetoothAdapter =
        (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val device = adapter.getRemoteDevice(address)
    protected var gatt: BluetoothGatt? = null
    /** The app's callback, as handed to connectGatt. */
    protected var appCallback: BluetoothGattCallback? = null
    private var advertising = false

    /** Raw advertising bytes (AD structures) of the next advert. */
    protected abstract fun advertisement(): ByteArray

    protected abstract fun services(): List<BluetoothGattService>

    /** Called with each value the app writes to one of this device's characteristics. */
    protected open fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray) {}

    /** Called when the app writes a characteristic's client configuration descriptor. */
    protected open fun onSubscribe(characteristic: BluetoothGattCharacteristic, value: ByteArray) {}

    /**
     * Carries out a read or write the app issued (the device seeing it, the app's completion
     * callback): at once by default, as the gatt shadow does. A device may override it to keep a
     * phone's rule of one outstanding operation, which the shadow does not enforce.
     */
    protected open fun complete(operation: () -> Unit) = operation()

    /** Puts the device in range: it advertises every [intervalMs] and accepts connections. */
    fun start(intervalMs: Long = 500) {
        if (name != null) shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { g -> accept(g) }
        advertising = true
        handler.post(object : Runnable {
            override fun run() {
                if (!advertising) return
                val scanner = adapter.bluetoothLeScanner
                if (scanner != null) {
                    val record = ScanRecord.parseFromBytes(advertisement())
                    val result = ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos())
                    for (cb: ScanCallback in shadowOf(scanner).scanCallbacks) {
                        cb.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
                    }
                }
                handler.postDelayed(this, intervalMs)
            }
        })
    }

    fun stop() { advertising = false }

    val connected: Boolean get() = gatt?.let { shadowOf(it).isConnected && !shadowOf(it).isClosed } ?: false

    private fun accept(g: BluetoothGatt) {
        gatt = g
        val shadow = shadowOf(g)
        val app = shadow.gattCallback
        appCallback = app
        services().forEach { svc ->
            shadow.addDiscoverableService(svc)
            svc.characteristics.forEach { shadow.allowCharacteristicNotification(it) }
        }
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
            @Deprecated("Deprecated in Java")
            override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
                complete { app.onCharacteristicRead(gatt, c, status) }
            override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                complete { app.onCharacteristicRead(gatt, c, value, status) }
            override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                complete {
                    app.onCharacteristicWrite(gatt, c, status)
                    c.value?.let { v -> handler.post { onWrite(c, v) } }
                }
            }
            override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                val v = d.value ?: byteArrayOf()
                complete {
                    handler.post { onSubscribe(d.characteristic, v) }
                    app.onDescriptorWrite(gatt, d, status)
                }
            }
        })
        // The link comes up a moment after the request, as over the air.
        handler.postDelayed({ if (!shadow.isClosed) shadow.notifyConnection(address) }, 100)
    }

    /** Sends [value] as a notification of [c], the way the platform delivers one on API 33+. */
    protected fun notify(c: BluetoothGattCharacteristic, value: ByteArray) {
        val g = gatt ?: return
        if (!connected) return
        // The platform sets the value and calls the three-argument form, whose default calls the
        // deprecated two-argument one.
        @Suppress("DEPRECATION")
        c.value = value
        appCallback?.onCharacteristicChanged(g, c, value)
    }

    companion object {
        val CCCD: UUID = uuid16(0x2902)

        fun uuid16(short: Int): UUID = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", short))

        fun characteristic(uuid: UUID, properties: Int): BluetoothGattCharacteristic =
            BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
                if (properties and (BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
                }
            }

        fun service(uuid: UUID, vararg chars: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { chars.forEach { addCharacteristic(it) } }

        /** One AD structure: length, type, data. */
        fun ad(type: Int, vararg data: Int): ByteArray = byteArrayOf((data.size + 1).toByte(), type.toByte()) + data.map { it.toByte() }.toByteArray()

        fun adName(name: String): ByteArray = name.toByteArray().let { byteArrayOf((it.size + 1).toByte(), 0x09) + it }

        fun concat(vararg parts: ByteArray): ByteArray = ByteArrayOutputStream().apply { parts.forEach { write(it) } }.toByteArray()

        /** IEEE-11073 SFLOAT with one decimal: mantissa = value × 10, exponent −1. */
        fun sfloat(value: Double): IntArray {
            val m = Math.round(value * 10).toInt() and 0x0FFF
            return intArrayOf(m and 0xFF, (0xF0 or (m shr 8)))
        }
    }
}
