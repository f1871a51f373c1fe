/*
 * Exposes Bluetooth LE body-scale access to JavaScript as an Expo module. Advertisements and GATT
 * notifications are parsed into weight and optional impedance readings and pushed through the
 * single onScaleData event. Scanning runs through scanCallback, which tries manufacturer data
 * first, then 0x181D service data, then the device name. Connecting goes through connectScale;
 * gattCallback then discovers the FFB0 service, enables notifications, writes the init command and
 * passes notified values to onCharacteristicValue. Both paths share weightHistory for the
 * stability check, while gatt, connectedAddress and the two characteristic fields hold one active
 * connection, which releaseGatt clears before any new one.
 */
package evlario

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.util.concurrent.ConcurrentHashMap

/**
 * EvlaRioModule — Expo Module（体脂称蓝牙协议层）
 *
 * 职责：
 *  1. 广播扫描：BLE 扫描（低延迟模式），通过 onScaleData 推送原始称读数
 *  2. GATT 连接：连接 FFB0 服务，读取体重阻抗，推送读数
 *  3. 稳定性判断：同一设备连续 3 次读数差 < 0.05 kg → 标记 stabilized=true
 *
 * 事件名：onScaleData（格式：{ address, weight, stabilized, impedance?, rssi, name?, source }）
 */
class EvlaRioModule : Module() {

    // ── 状态 ────────────────────────────────────────────────────────────────

    private var scanning = false
    /**
     * The single active GATT client; connectScale releases any previous one before assigning, and
     * releaseGatt sets it back to null.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Address treated as connected. It is set as soon as connectGatt returns, before the link is
     * up, and cleared on disconnect or release. onCharacteristicValue drops notifications while it
     * is null.
     */
    private var connectedAddress: String? = null
    /**
     * Chosen in onServicesDiscovered: a UUID containing ffb2 wins, otherwise the first
     * characteristic with the notify property.
     */
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Target of sendInitCommand: a UUID containing ffb1 wins, otherwise the first characteristic
     * that allows writing with or without response.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    // 稳定性判断：address → 最近 3 次读数列表
    private val weightHistory = ConcurrentHashMap<String, MutableList<Double>>()

    // ── Module Definition ──────────────────────────────────────────────────

    override fun definition() = ModuleDefinition {
        // JavaScript looks the module up as BodyScale, not by the Kotlin class name.
        Name("BodyScale")

        // ── 声明事件 ─────────────────────────────────────────────────────
        Events("onScaleData")

        // ── 生命周期 ─────────────────────────────────────────────────────
        OnDestroy {
            // Each cleanup step has its own try, so a failure while stopping the scan still lets
            // the GATT connection be released.
            try { stopScanning() } catch (_: Exception) {}
            try { releaseGatt() } catch (_: Exception) {}
        }

        // ── 支持与权限检查 ───────────────────────────────────────────────
        Function("isSupported") {
            // True only when an adapter exists and the system reports the BLE feature; a device
            // with classic Bluetooth only returns false.
            adapter != null && context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        }
        Function("hasPermissions") {
            // From Android 12 (API S) the check covers BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
            // earlier versions check fine location instead. Each result of ContextCompat.checkSelfPermission is compared
            // with PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            }
        }

        // ── requestPermissions() ────────────────────────────────────────
        AsyncFunction("requestPermissions") { promise: Promise ->
            val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Repeats the hasPermissions check and resolves the promise with that Boolean;
                // this function never rejects.
                ContextCompat.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context,
                        Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            }
            promise.resolve(granted)
        }

        // ── startScan() ──────────────────────────────────────────────────
        AsyncFunction("startScan") { promise: Promise ->
            try {
                // requireAdapter throws a CodedException when there is no adapter; the outer catch
                // turns it into an ERR_BLUETOOTH rejection.
                val adapter = requireAdapter()
                if (!adapter.isEnabled) {
                    promise.reject("ERR_BLUETOOTH_DISABLED", "蓝牙未开启", null)
                    return@AsyncFunction
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Rejects only when neither BLUETOOTH_SCAN nor fine location compares as
                    // granted. If either is granted the code goes on to startScan, where a
                    // SecurityException is still caught below.
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        promise.reject("ERR_PERMISSION", "缺少蓝牙扫描权限", null)
                        return@AsyncFunction
                    }
                }
                // A repeated startScan while one is running resolves true without restarting, so
                // history is not cleared and the callback is not registered twice.
                if (scanning) { promise.resolve(true); return@AsyncFunction }
                val scanner = adapter.bluetoothLeScanner
                if (scanner == null) {
                    promise.reject("ERR_BLUETOOTH", "BLE 扫描器不可用", null)
                    return@AsyncFunction
                }
                // Clearing history here means stability counts only readings from this scan
                // session.
                weightHistory.clear()
                // The flag is set before startScan so it is already true when results arrive; it
                // is reset below if the call throws.
                scanning = true
                // Low-latency mode with all-matches delivery reports every repeated advertisement,
                // so each one becomes a new sample for checkStability.
                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build()
                try {
                    // An empty filter list scans every device; scanCallback does all the
                    // filtering.
                    scanner.startScan(emptyList(), settings, scanCallback)
                    promise.resolve(true)
                } catch (e: SecurityException) {
                    scanning = false
                    promise.reject("ERR_PERMISSION", "蓝牙权限被拒绝: ${e.message}", null)
                }
            } catch (e: Exception) {
                promise.reject("ERR_BLUETOOTH", "启动扫描失败: ${e.message}", null)
            }
        }

        // ── stopScan() ───────────────────────────────────────────────────
        Function("stopScan") {
            stopScanning()
        }

        // ── connectScale(address) ────────────────────────────────────────
        AsyncFunction("connectScale") { address: String, promise: Promise ->
            try {
                val adapter = requireAdapter()
                if (!adapter.isEnabled) {
                    promise.reject("ERR_BLUETOOTH_DISABLED", "蓝牙未开启", null)
                    return@AsyncFunction
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        promise.reject("ERR_PERMISSION", "缺少蓝牙连接权限", null)
                        return@AsyncFunction
                    }
                }
                // Validates the MAC text format before getRemoteDevice, so a malformed string
                // rejects with ERR_ADDRESS instead of throwing.
                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                    promise.reject("ERR_ADDRESS", "蓝牙地址格式不正确", null)
                    return@AsyncFunction
                }
                // 已连接则直接返回
                if (connectedAddress == address) { promise.resolve(true); return@AsyncFunction }

                // Only one gatt field exists, so connecting to a different scale first disconnects
                // and closes the previous one.
                releaseGatt()

                val device = try {
                    adapter.getRemoteDevice(address)
                } catch (e: IllegalArgumentException) {
                    promise.reject("ERR_ADDRESS", "蓝牙地址不合法", null)
                    return@AsyncFunction
                }

                // Forgets earlier readings for this address so GATT stability starts from fresh
                // samples.
                weightHistory.remove(address)
                try {
                    // autoConnect false asks for a direct connection and TRANSPORT_LE forces LE.
                    // The call returns at once, and progress arrives in gattCallback.
                    gatt = device.connectGatt(context, false, gattCallback,
                        BluetoothDevice.TRANSPORT_LE)
                } catch (e: SecurityException) {
                    promise.reject("ERR_PERMISSION", "连接权限被拒绝", null)
                    return@AsyncFunction
                }
                // The promise resolves when the attempt starts, not when the link is established;
                // readings follow later as events.
                connectedAddress = address
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("ERR_GATT", "连接失败: ${e.message}", null)
            }
        }

        // ── disconnectScale() ────────────────────────────────────────────
        Function("disconnectScale") {
            // Also clears connectedAddress, so a later connectScale to the same address reconnects
            // instead of returning early.
            releaseGatt()
        }
    }

    // ── BLE Scan Callback ──────────────────────────────────────────────────

    private val scanCallback = object : ScanCallback() {
        // Emits at most one event per scan result. It checks manufacturer data under key 0x0157,
        // then service data under 0x181D, then the name prefix. A match that cannot be parsed
        // still emits a discovery event with weight 0.0 and stabilized false, so the device is
        // still reported.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device ?: return
            val address = device.address ?: return
            val scanRecord = result.scanRecord ?: return

            val deviceName = try {
                // On Android 12 and later, reading device.name is skipped and null is used when
                // BLUETOOTH_CONNECT does not compare as granted; a SecurityException also gives
                // null.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) null
                else device.name
            } catch (_: SecurityException) { null }

            val rssi = result.rssi

            // ── 厂商广播数据 ──────────────────────────────────────────
            // 优先通过 manufacturerSpecificData 取 company 0x0157
            val manufacturerData = scanRecord.manufacturerSpecificData
            if (manufacturerData != null) {
                for (i in 0 until manufacturerData.size()) {
                    val company = manufacturerData.keyAt(i)
                    // Only the first entry with this key is used; the method returns after it
                    // whether or not parsing succeeded.
                    if (company == 0x0157) {
                        val data = manufacturerData.valueAt(i) ?: continue
                        val reading = parseManufacturerAdvertisement(data)
                        if (reading != null) {
                            val stabilized = checkStability(address, reading.weight)
                            emitReading(address, reading.weight, stabilized, reading.impedance, rssi, deviceName, "broadcast")
                            return
                        }
                        // 无法解析但已匹配厂商数据，仍然推送设备信息（体重设 0）
                        emitReading(address, 0.0, false, null, rssi, deviceName, "discovery")
                        return
                    }
                }
            }

            // ── 备用：通过 serviceData 解析（UUID 0x181D）────────────────
            val serviceData = scanRecord.serviceData
            if (serviceData != null) {
                // serviceData is keyed by ParcelUuid, so the 16-bit 0x181D is looked up in its
                // full 128-bit base-UUID form.
                val data = serviceData[android.os.ParcelUuid.fromString("0000181d-0000-1000-8000-00805f9b34fb")]
                if (data != null) {
                    val reading = parseServiceDataAdvertisement(data)
                    if (reading != null) {
                        val stabilized = checkStability(address, reading.weight)
                        emitReading(address, reading.weight, stabilized, reading.impedance, rssi, deviceName, "broadcast")
                        return
                    }
                    // 已匹配 0x181D 但无法解析 → 推送设备信息
                    emitReading(address, 0.0, false, null, rssi, deviceName, "discovery")
                    return
                }
            }

            // ── 兜底：通过设备名判断（前缀 scale / volai / icomon / 0x）────
            if (deviceName != null) {
                // Lowercasing makes the prefix test case-insensitive; for example, both ScaleX and
                // SCALE match.
                val lower = deviceName.lowercase()
                if (lower.startsWith("scale") || lower.startsWith("volai") ||
                    lower.startsWith("icomon") || lower.startsWith("0x")) {
                    emitReading(address, 0.0, false, null, rssi, deviceName, "discovery")
                    return
                }
            }
            // 未匹配的设备静默过滤
        }
    }

    // ── GATT Callback ─────────────────────────────────────────────────────

    private val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(
            gatt: BluetoothGatt,
            status: Int,
            newState: Int
        ) {
            // On connect, service discovery starts and setup continues in onServicesDiscovered. On
            // disconnect the client is closed and connectedAddress is cleared, so later
            // notifications are ignored.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    try { gatt.discoverServices() } catch (_: SecurityException) {}
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    connectedAddress = null
                    try { gatt.close() } catch (_: Exception) {}
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) return

            // Tries the exact FFB0 UUID first, then any service whose UUID string contains ffb0.
            // If neither is found, notifications are never enabled and no GATT readings arrive.
            val service = gatt.getService(java.util.UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"))
                ?: gatt.services.firstOrNull { svc ->
                    svc.uuid.toString().lowercase().contains("ffb0")
                }
                ?: return

            // Matches by substring of the lowercase UUID string; a later match in the list
            // overwrites an earlier one.
            for (char in service.characteristics) {
                val charUuid = char.uuid.toString().lowercase()
                if (charUuid.contains("ffb2")) {
                    notifyCharacteristic = char
                }
                if (charUuid.contains("ffb1")) {
                    writeCharacteristic = char
                }
            }
            if (notifyCharacteristic == null) {
                notifyCharacteristic = service.characteristics.firstOrNull { char ->
                    char.properties.and(BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                }
            }
            if (writeCharacteristic == null) {
                writeCharacteristic = service.characteristics.firstOrNull { char ->
                    char.properties.and(BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                    char.properties.and(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                }
            }

            // Without a notify characteristic, setup stops here and the init command is never
            // sent.
            val charNotify = notifyCharacteristic ?: return
            try {
                // setCharacteristicNotification only enables delivery on the phone side; the
                // remote device also needs its 0x2902 client configuration descriptor written with
                // ENABLE_NOTIFICATION_VALUE.
                gatt.setCharacteristicNotification(charNotify, true)
                val desc = charNotify.getDescriptor(
                    java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                )
                if (desc != null) {
                    // API 33 (TIRAMISU) added the writeDescriptor overload that takes the value
                    // directly; older versions set the descriptor value first and then write it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        gatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    } else {
                        @Suppress("DEPRECATION")
                        desc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        @Suppress("DEPRECATION")
                        gatt.writeDescriptor(desc)
                    }
                } else {
                    // With no descriptor there is no write to wait for, so the init command is
                    // sent right away.
                    sendInitCommand(gatt)
                }
            } catch (_: SecurityException) {}
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // The init command waits until the descriptor write completes, because Android GATT
            // runs one operation at a time and an overlapping write can be refused.
            sendInitCommand(gatt)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            // API 33 and later deliver the value as a parameter here instead of through
            // characteristic.value.
            onCharacteristicValue(characteristic, value)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // On API 33 and later the overload above handles the value; this guard keeps one
            // notification from being handled by both overloads.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                val data = characteristic.value ?: return
                onCharacteristicValue(characteristic, data)
            }
        }
    }

    // ── 帮助方法 ─────────────────────────────────────────────────────────

    private fun parseManufacturerAdvertisement(data: ByteArray): ScaleReading? {
        // Looks for a 0xAC byte at any offset i that leaves at least six bytes from i. Bytes i+3
        // to i+5 form a big-endian 24-bit value; for example, raw 9245040 gives (9245040 −
        // 9175040) / 1000 = 70.0 kg. A candidate outside 2–300 kg is skipped and the search moves
        // on to the next offset.
        if (data.size < 6) return null
        for (i in 0 until (data.size - 6 + 1)) {
            if ((data[i].toInt() and 0xFF) == ScaleProtocol.MARKER) {
                val raw = ((data[i + 3].toInt() and 0xFF) shl 16) or
                    ((data[i + 4].toInt() and 0xFF) shl 8) or
                    (data[i + 5].toInt() and 0xFF)
                val kg = (raw - 9175040) / 1000.0
                if (kg in 2.0..300.0) {
                    // Impedance is read only when bytes i+17 and i+18 exist. Zero means no
                    // impedance; any other 16-bit value is divided by 5.532, so 2766 gives 500.0.
                    val impedance = if (i + 19 <= data.size) {
                        val z = ((data[i + 17].toInt() and 0xFF) shl 8) or
                            (data[i + 18].toInt() and 0xFF)
                        if (z > 0) z / 5.532 else null
                    } else null
                    return ScaleReading(kg, impedance, false)
                }
            }
        }
        return null
    }

    private fun parseServiceDataAdvertisement(data: ByteArray): ScaleReading? {
        // Bit 0 of byte 0 marks pounds, and bytes 1–2 are a little-endian 16-bit value in steps of
        // 0.005 kg, or 0.01 lb when bit 0 is set. For example, 15000 gives 75.0 kg, or 150.0 lb,
        // which becomes 68.04 kg after the 0.4536 factor.
        if (data.size < 3) return null
        val isLb = data[0].toInt() and 0x01 != 0
        val raw = ((data[2].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)
        var kg = raw * (if (isLb) 0.01 else 0.005)
        if (isLb) kg *= 0.4536
        return if (kg in 2.0..300.0) ScaleReading(kg, null, false) else null
    }

    /**
     * Handles a notification payload with the 0xAC marker fixed at byte 0, using the same 24-bit
     * weight and 16-bit impedance layout as the advertisement parser. Readings go out with rssi −1
     * and no name, since a payload carries neither, and source gatt.
     */
    private fun onCharacteristicValue(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        val charUuid = characteristic.uuid.toString().lowercase()
        if (charUuid.contains("ffb2") || characteristic.properties.and(BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            // Notifications that arrive after release or disconnect are dropped because the
            // address is null.
            val address = connectedAddress ?: return
            if (value.isEmpty()) return
            if ((value[0].toInt() and 0xFF) == ScaleProtocol.MARKER && value.size >= 6) {
                val raw = ((value[3].toInt() and 0xFF) shl 16) or
                    ((value[4].toInt() and 0xFF) shl 8) or
                    (value[5].toInt() and 0xFF)
                val kg = (raw - 9175040) / 1000.0
                if (kg in 2.0..300.0) {
                    // size > 18 means byte 18 exists, the same bound as i + 19 <= size in the
                    // advertisement parser with i = 0.
                    val impedance = if (value.size > 18) {
                        val imp = ((value[17].toInt() and 0xFF) shl 8) or (value[18].toInt() and 0xFF)
                        if (imp > 0) imp / 5.532 else null
                    } else null
                    val stabilized = checkStability(address, kg)
                    emitReading(address, kg, stabilized, impedance, -1, null, "gatt")
                }
            }
        }
    }

    /**
     * All paths emit through here, so every event map has the same seven keys, with impedance and
     * name null when absent.
     */
    private fun emitReading(address: String, weight: Double, stabilized: Boolean, impedance: Double?, rssi: Int, name: String?, source: String?) {
        emitEvent(mapOf(
            "address" to address,
            "weight" to weight,
            "stabilized" to stabilized,
            "impedance" to impedance,
            "rssi" to rssi,
            "name" to name,
            "source" to source
        ))
    }

    /**
     * Writes ScaleProtocol.initCommand through the value-then-write API. The write type switches
     * to no-response only when the characteristic allows it; otherwise the existing type stays.
     * Any exception is swallowed, so a failed init sends nothing to JavaScript.
     */
    private fun sendInitCommand(gatt: BluetoothGatt) {
        val char = writeCharacteristic ?: return
        try {
            char.value = ScaleProtocol.initCommand()
            if (char.properties.and(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                char.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(char)
        } catch (_: Exception) {}
    }

    private fun releaseGatt() {
        // Disconnect and close each have their own try, so a failure in either still clears the
        // fields below.
        try { gatt?.disconnect() } catch (_: Exception) {}
        try { gatt?.close() } catch (_: Exception) {}
        gatt = null
        connectedAddress = null
        notifyCharacteristic = null
        writeCharacteristic = null
    }

    // ── 稳定性判断 ────────────────────────────────────────────────────────

    private fun checkStability(address: String, weight: Double): Boolean {
        // getOrPut gives one list per address. The list itself is locked because readings for it
        // can come from both the scan callback and the GATT callback.
        val history = weightHistory.getOrPut(address) { mutableListOf() }
        synchronized(history) {
            history.add(weight)
            // Keeps a sliding window of the last three readings.
            if (history.size > 3) history.removeAt(0)
            // A window is stable when its spread is under 0.05 kg: 70.00, 70.02, 70.04 spans 0.04
            // and is stable, while 70.00, 70.03, 70.06 spans 0.06 and is not. Fewer than three
            // readings are never stable.
            if (history.size >= 3) {
                val max = history.max()
                val min = history.min()
                return (max - min) < 0.05
            }
        }
        return false
    }

    // ── 内部辅助 ─────────────────────────────────────────────────────────

    private val context: Context
        get() = requireNotNull(appContext.reactContext)

    /**
     * Resolved from the system service on every access; null when the device has no Bluetooth
     * manager or adapter.
     */
    private val adapter: BluetoothAdapter?
        get() = bluetoothManager?.adapter

    private val bluetoothManager: BluetoothManager?
        get() = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    private fun requireAdapter(): BluetoothAdapter =
        adapter ?: throw CodedException("ERR_BLUETOOTH", "此设备不支持蓝牙", null)

    /**
     * Does nothing when not scanning. The flag is cleared before stopScan, so a later startScan
     * can register again even if stopScan is skipped or throws.
     */
    private fun stopScanning() {
        if (!scanning) return
        scanning = false
        val scanner = adapter?.bluetoothLeScanner
        // stopScan is called when either permission compares as granted, and always below Android
        // 12.
        if (scanner != null &&
            (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
            try { scanner.stopScan(scanCallback) } catch (_: Exception) {}
        }
    }

    /**
     * Send failures are swallowed so an error here cannot throw out of a Bluetooth callback.
     */
    private fun emitEvent(reading: Map<String, Any?>) {
        try { sendEvent("onScaleData", reading) } catch (_: Exception) {}
    }
}
