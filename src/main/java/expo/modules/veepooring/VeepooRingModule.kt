/*
 * Bridges a Bluetooth Low Energy ring to JavaScript through an Expo module, using only standard
 * GATT services for heart rate, battery, pulse oximetry, health thermometer and blood pressure.
 * Scanning filters advertisements by name prefixes or by 16-bit service marks in the raw
 * advertising bytes, and reports each address once per scan. Connecting opens a single
 * BluetoothGatt handle whose callback discovers services, enables notifications and settles the
 * pending connect promise, with a 20-second timer as the fallback. Incoming characteristic values
 * are decoded, including IEEE-11073 SFLOAT, and emitted as onMeasurement events, while the measure
 * functions only enable notifications and return at once. Battery level and the last plausible
 * heart rate are cached in fields that getBattery and checkWearing read back later.
 */
package expo.modules.veepooring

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
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.UUID

/**
 * Expo 智能戒指模块 — 基于标准蓝牙 GATT（心率 / 电量 / 血氧 / 体温 / 血压）。
 *
 * 事件协议（emit 到 JS）：
 *   onScanResult        { name, address, rssi }
 *   onConnectionChange  { state: 'connecting'|'connected'|'disconnected'|'failed',
 *                         address?, message?, battery?, heartRateService? }
 *   onMeasurement       { type, value, progress, extra?, timestamp }
 */
class VeepooRingModule : Module() {
    /**
     * Resolved on every access, so any use after the React context is gone throws from
     * requireNotNull instead of yielding null.
     */
    private val ctx: Context
        get() = requireNotNull(appContext.reactContext)

    /**
     * Returns null when the system has no Bluetooth service or adapter, and every caller treats
     * null as Bluetooth being unavailable.
     */
    private fun adapter(): BluetoothAdapter? =
        (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * The one live connection. connect, disconnect, the timeout and OnDestroy close and null it,
     * and the disconnected callback clears it only when the closing handle is still this one.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Address of the latest connect request, echoed in connection events. Only connect sets it and
     * nothing clears it, so events after a disconnect still carry it.
     */
    private var targetAddress: String? = null

    /**
     * Main-looper handler for the service-discovery delay and the connect and battery timeouts, so
     * those delayed steps all run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runtime permissions for scanning and connecting: API 31 and later need BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT, API 29–30 need fine location, and older releases need coarse location.
     * hasPermissions, requestPermissions, startScan and connect all check this same list.
     */
    private fun blePermissions(): List<String> =
        if (Build.VERSION.SDK_INT >= 31) listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        ) else if (Build.VERSION.SDK_INT >= 29) listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) else listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )

    private fun hasPermission(perm: String): Boolean =
        ContextCompat.checkSelfPermission(ctx, perm) == PackageManager.PERMISSION_GRANTED

    // 连接结果 Promise：断连时 reject，成功时 resolve
    internal var pendingConnect: Promise? = null

    // GATT allows one outstanding operation, so the subscriptions and the read after discovery are
    // queued here, and each completion callback starts the next step that issues an operation.
    private val setupSteps = ArrayDeque<() -> Boolean>()
    private fun nextSetupStep() {
        while (setupSteps.isNotEmpty()) if (try { setupSteps.removeFirst()() } catch (_: SecurityException) { false }) return
    }

    // ======= 标准 GATT 回调 =======
    private val gattCallback = object : BluetoothGattCallback() {
        // Only the connected and disconnected states are handled. The status argument is not
        // checked, so a failed link shows up as a plain disconnect.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                // A live link is reported as "connecting" because the ring is not usable until its
                // services are discovered, and the connect promise stays pending until then.
                BluetoothProfile.STATE_CONNECTED -> {
                    sendEvent("onConnectionChange", mapOf(
                        "state" to "connecting", "address" to (targetAddress ?: ""),
                    ))
                    // Discovery starts 400 ms later on the main looper rather than inside the
                    // callback. A SecurityException here is swallowed, which leaves the promise to
                    // the 20-second timeout.
                    handler.postDelayed({
                        try { gatt.discoverServices() } catch (_: SecurityException) {}
                    }, 400)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    sendEvent("onConnectionChange", mapOf(
                        "state" to "disconnected", "address" to (targetAddress ?: ""),
                    ))
                    // A disconnect before onServicesDiscovered rejects the pending connect with
                    // BLE_DISCONNECTED. After a successful connect the field is already null, so a
                    // later drop only emits the event.
                    pendingConnect?.reject(CodedException(
                        "BLE_DISCONNECTED",
                        "设备连接中断，请将戒指戴在手上并保持靠近手机",
                        null,
                    ))
                    pendingConnect = null
                    // Closing from the callback side releases the handle after an unexpected drop
                    // as well as after a requested one.
                    try { gatt.close() } catch (_: SecurityException) {}
                    // Identity check: if connect has already replaced the handle, a late
                    // disconnect of the old handle must not wipe the new reference.
                    if (this@VeepooRingModule.gatt === gatt) this@VeepooRingModule.gatt = null
                }
            }
        }

        // On failure this emits "failed" and rejects. On success it enables battery, heart-rate
        // and oximeter updates, emits "connected" and resolves the connect promise.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                sendEvent("onConnectionChange", mapOf(
                    "state" to "failed",
                    "message" to "服务发现失败（status=$status）",
                ))
                pendingConnect?.reject(CodedException("BLE_SERVICE_DISCOVERY", "服务发现失败，请重试", null))
                pendingConnect = null
                // The link is closed too, so isConnected reports false after a failed discovery.
                try { gatt.disconnect(); gatt.close() } catch (_: SecurityException) {}
                if (this@VeepooRingModule.gatt === gatt) this@VeepooRingModule.gatt = null
                return
            }

            // 电量
            val batterySvc = gatt.getService(BATTERY_SERVICE)
            // Battery support is optional: without the standard battery service this block is
            // skipped and lastBattery stays -1.
            val batteryChar = batterySvc?.getCharacteristic(BATTERY_LEVEL)
            setupSteps.clear()
            if (batteryChar != null) {
                try {
                    gatt.setCharacteristicNotification(batteryChar, true)
                    val desc = batteryChar.getDescriptor(CCCD)
                    if (desc != null) {
                        desc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        setupSteps.add { gatt.writeDescriptor(desc) }
                    }
                    // The read result arrives in onCharacteristicRead, which caches lastBattery
                    // and sends a second "connected" event carrying the level.
                    setupSteps.add { gatt.readCharacteristic(batteryChar) }
                } catch (_: SecurityException) {}
            }

            // 心率
            setupSteps.add { subscribeNotify(gatt, HR_SERVICE, HR_MEASUREMENT, indication = false) }
            // 血氧（Pulse Oximeter Continuous）
            setupSteps.add { subscribeNotify(gatt, PLX_SERVICE, PLX_CONTINUOUS, indication = false) }
            nextSetupStep()

            // 报“就绪”事件（电量未读到时为 -1，读到后 onCharacteristicRead 会再发一次）
            val hrAvailable = gatt.getService(HR_SERVICE)?.getCharacteristic(HR_MEASUREMENT) != null
            // lastBattery is normally still -1 here because the read above has not finished.
            // heartRateService tells JS whether measureHeartRate and checkWearing can find their
            // characteristic.
            sendEvent("onConnectionChange", mapOf(
                "state" to "connected",
                "address" to (targetAddress ?: ""),
                "battery" to lastBattery,
                "heartRateService" to hrAvailable,
            ))
            // Resolving with null completes the JS connect call. Clearing the field afterwards
            // makes the 20-second timer and any later disconnect leave the promise alone.
            pendingConnect?.resolve(null)
            pendingConnect = null
        }

        // Decodes updates by characteristic UUID, and UUIDs not listed in the when are ignored. A
        // null value ends processing before any branch runs.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val value = characteristic.value ?: return
            when (characteristic.uuid) {
                HR_MEASUREMENT -> {
                    if (value.isEmpty()) return
                    // Flags bit 0 selects the value format: clear means one unsigned byte at index
                    // 1, set means a little-endian 16-bit value at indices 1–2.
                    val flags = value[0].toInt()
                    val is16 = (flags and 0x01) != 0
                    // Example: [0x00, 0x48] gives 72, and [0x01, 0x2C, 0x01] gives 0x012C = 300. A
                    // payload too short for its format returns without emitting anything.
                    val heartRate = if (is16) {
                        if (value.size < 3) return
                        ((value[2].toInt() and 0xFF) shl 8) or (value[1].toInt() and 0xFF)
                    } else {
                        if (value.size < 2) return
                        value[1].toInt() and 0xFF
                    }
                    // 缓存有效心率供 checkWearing 使用（过滤明显无效值）
                    if (heartRate in 30..220) {
                        // Only 30–220 bpm is cached together with the receive time. The 300 from
                        // the example above is still emitted, but it does not count as proof of
                        // wearing in checkWearing.
                        lastValidHeart = heartRate to System.currentTimeMillis()
                    }
                    sendMeasurement("heartRate", heartRate.toDouble())
                }
                PLX_CONTINUOUS -> {
                    // Bytes 1–2 hold SpO2 and bytes 3–4 hold pulse rate, both as SFLOAT. Payloads
                    // under 5 bytes are dropped.
                    if (value.size >= 5) {
                        val spo2 = parseSFloat(value[1], value[2])
                        val hr = parseSFloat(value[3], value[4])
                        // A zero or negative SpO2 emits nothing. Pulse rate is attached as extra
                        // only when it is positive.
                        if (spo2 > 0) {
                            sendMeasurement("bloodOxygen", spo2, extra = if (hr > 0) hr else null)
                        }
                    }
                }
                TEMPERATURE_MEASUREMENT -> {
                    // 1 byte flags，随后是 4 字节温度值（按 32 位 FLOAT 解析）；flags bit0 = 华氏
                    if (value.size >= 5) {
                        val flags = value[0].toInt()
                        // The value always sits at bytes 1–4; the time stamp that flags bit 1
                        // announces follows it.
                        var t = parseFloat(value, 1)
                        // The Fahrenheit flag converts to Celsius, e.g. 98.6 becomes (98.6 −
                        // 32) × 5 / 9 = 37.0.
                        if ((flags and 0x01) != 0) t = (t - 32.0) * 5.0 / 9.0
                        sendMeasurement("temperature", t)
                    }
                }
                BP_MEASUREMENT -> {
                    // 1 byte flags + 2 SFLOAT SYS + 2 SFLOAT DIA；flags bit0 = kPa
                    if (value.size >= 5) {
                        val flags = value[0].toInt()
                        val isKpa = (flags and 0x01) != 0
                        var sys = parseSFloat(value[1], value[2])
                        var dia = parseSFloat(value[3], value[4])
                        // kPa readings are scaled by 7.50062 to mmHg, so 16.0 kPa systolic becomes
                        // about 120.0.
                        if (isKpa) { sys *= 7.50062; dia *= 7.50062 }
                        // Systolic goes in value and diastolic in extra. There is no positivity
                        // check here, unlike the oximeter branch.
                        sendMeasurement("bloodPressure", sys, extra = dia)
                    }
                }
            }
        }

        // Only successful reads of the battery level are handled. Byte 0 is taken as unsigned, and
        // the follow-up event carries no address. Any completed read starts the next setup step.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.uuid == BATTERY_LEVEL) {
                val value = characteristic.value
                if (value != null && value.isNotEmpty()) {
                    // Both the connection event and the delayed check in getBattery depend on this
                    // write to lastBattery.
                    lastBattery = characteristic.value[0].toInt() and 0xFF
                    sendEvent("onConnectionChange", mapOf(
                        "state" to "connected", "battery" to lastBattery,
                    ))
                }
            }
            nextSetupStep()
        }

        // A completed subscription starts the next setup step after discovery.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            nextSetupStep()
        }
    }

    // 缓存最近 battery 状态（供 getBattery 读）
    internal var lastBattery: Int = -1

    // 缓存最近一次有效心率以及采样时间戳（供 checkWearing 读取）
    @Volatile
    internal var lastValidHeart: Pair<Int, Long> = 0 to 0L

    // ======= 扫描状态 =======
    private var scanCallback: ScanCallback? = null
    /**
     * Set by startScan and cleared by stopInternalScan, onScanFailed and scan-start errors.
     */
    internal var scanning = false
    /**
     * Prefix list used by matchDevice. It falls back to DEFAULT_PREFIXES when startScan gets an
     * empty list.
     */
    private var scanPrefixes: List<String> = DEFAULT_PREFIXES
    /**
     * True only when the caller supplied prefixes. In that mode short prefixes must match at the
     * start of the name, and the service-mark fallback is off.
     */
    private var strictPrefixes = false
    /**
     * Addresses already reported in the current scan. It is cleared on each startScan so a rescan
     * reports devices again, and checked before matching so each device emits onScanResult once.
     */
    internal val foundAddresses = linkedSetOf<String>()

    /**
     * Does nothing beyond resetting the flag when no callback is stored. Any exception from
     * stopScan is swallowed, so callers always reach the next step.
     */
    private fun stopInternalScan() {
        scanning = false
        scanCallback?.let { cb ->
            try { adapter()?.bluetoothLeScanner?.stopScan(cb) } catch (_: SecurityException) {} catch (_: Exception) {}
        }
        scanCallback = null
    }

    // ======= Expo Module 定义 =======
    override fun definition() = ModuleDefinition {
        Name("VeepooRing")

        // Every name passed to sendEvent in this module must appear in this list.
        Events(
            "onScanResult",
            "onConnectionChange",
            "onMeasurement",
            "onDailyDataProgress",
            "onEcgResult",
        )

        // Synchronous. Returns true only when an adapter exists and the device reports BLE
        // support; it does not check whether Bluetooth is switched on.
        Function("isSupported") {
            val a = adapter()
            a != null && ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        }

        // ======= 权限 =======
        AsyncFunction("hasPermissions") { promise: Promise ->
            val ok = blePermissions().all { hasPermission(it) }
            promise.resolve(ok)
        }

        // Asks only for permissions that are still missing. Resolves true when all are already
        // granted, false when no permission manager is available, and otherwise true only if every
        // requested permission comes back granted.
        AsyncFunction("requestPermissions") { promise: Promise ->
            val missing = blePermissions().filter { !hasPermission(it) }
            if (missing.isEmpty()) { promise.resolve(true); return@AsyncFunction }
            val req = appContext.permissions
            if (req == null) { promise.resolve(false); return@AsyncFunction }
            // The spread passes the missing names as varargs, and the listener resolves the same
            // promise once the user answers.
            req.askForPermissions(PermissionResultCallback(promise), *missing.toTypedArray())
        }

        // ======= 扫描 =======
        AsyncFunction("startScan") { prefixes: ArrayList<String>, promise: Promise ->
            val a = adapter()
            // Absent or disabled Bluetooth rejects before any state changes, so an earlier scan
            // keeps running.
            if (a == null || !a.isEnabled) {
                promise.reject(CodedException("BLE_UNAVAILABLE", "蓝牙未开启，请打开手机蓝牙后重试", null)); return@AsyncFunction
            }
            if (!blePermissions().all { hasPermission(it) }) {
                promise.reject(CodedException("BLE_PERMISSION", "缺少蓝牙权限，请先授权", null)); return@AsyncFunction
            }
            // Stops any earlier scan first, so only one callback reports at a time and the dedupe
            // set belongs to this scan alone.
            stopInternalScan()
            // Example: startScan(["R1"]) uses ["R1"] in strict mode, while startScan([]) uses the
            // default list and allows the service-mark fallback.
            scanPrefixes = if (prefixes.isNotEmpty()) prefixes else DEFAULT_PREFIXES
            // 传了显式前缀才严格按名字；默认白名单还可由厂商服务标记命中
            strictPrefixes = prefixes.isNotEmpty()
            foundAddresses.clear()
            scanning = true
            val scanner = a.bluetoothLeScanner
            // Low-latency mode with every match reported. Repeat reports are filtered by
            // foundAddresses, not by the scanner.
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()
            scanCallback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    // The advertised name is preferred and the device name is the fallback. When
                    // both are null, only the service-mark check can match.
                    @Suppress("DEPRECATION")
                    val name = result.scanRecord?.deviceName ?: result.device.name
                    val addr = result.device.address ?: return
                    // Checking for duplicates before matching skips re-parsing adverts from
                    // devices already reported.
                    if (addr in foundAddresses) return
                    // 名称或厂商 16 位服务标记任一命中
                    val matched = matchDevice(name, result.scanRecord?.bytes)
                    if (!matched) return
                    foundAddresses.add(addr)
                    // A nameless device is reported with its address as the name.
                    sendEvent("onScanResult", mapOf(
                        "name" to (name ?: addr),
                        "address" to addr,
                        "rssi" to result.rssi,
                    ))
                }
                // A failure reported here only resets the flag. The startScan promise has already
                // resolved by then, and JS receives no event.
                override fun onScanFailed(errorCode: Int) {
                    scanning = false
                }
            }
            try {
                // No scan filters are passed to the scanner, so all filtering happens in
                // onScanResult.
                scanner?.startScan(null, settings, scanCallback)
                promise.resolve(null)
            } catch (e: SecurityException) {
                scanning = false
                promise.reject(CodedException("BLE_PERMISSION", "蓝牙权限被拒绝", e))
            } catch (e: Exception) {
                scanning = false
                promise.reject(CodedException("BLE_SCAN_FAILED", "蓝牙扫描启动失败：${e.message}", e))
            }
        }

        AsyncFunction("stopScan") { promise: Promise ->
            stopInternalScan()
            promise.resolve(null)
        }

        // ======= 连接 =======
        AsyncFunction("connect") { address: String, promise: Promise ->
            val a = adapter()
            if (a == null || !a.isEnabled) {
                promise.reject(CodedException("BLE_UNAVAILABLE", "蓝牙未开启", null)); return@AsyncFunction
            }
            if (!blePermissions().all { hasPermission(it) }) {
                promise.reject(CodedException("BLE_PERMISSION", "缺少蓝牙权限", null)); return@AsyncFunction
            }

            try {
                // 清理旧连接
                gatt?.disconnect(); gatt?.close()
                // The previous handle is disconnected and closed before the new attempt, and the
                // cached battery is reset so getBattery cannot return the old ring's level. A
                // connect still pending for it is rejected rather than left unsettled.
                pendingConnect?.reject(CodedException("BLE_DISCONNECTED", "连接已被新的连接请求取代", null))
                pendingConnect = null
                gatt = null
                lastBattery = -1
                targetAddress = address

                // An address rejected by getRemoteDevice ends the call here with
                // BLE_INVALID_ADDRESS, before any event is sent.
                val device = try { a.getRemoteDevice(address) } catch (e: IllegalArgumentException) {
                    promise.reject(CodedException("BLE_INVALID_ADDRESS", "设备地址无效", e)); return@AsyncFunction
                }

                // 注册失败回调（断连时 reject 本 Promise）
                pendingConnect = promise
                // The promise is stored before connectGatt. Whichever comes first of
                // onServicesDiscovered, the disconnected callback or the timeout settles it and
                // clears the field.
                sendEvent("onConnectionChange", mapOf("state" to "connecting", "address" to address))
                // autoConnect false makes a direct attempt, and TRANSPORT_LE forces a low-energy
                // link on dual-mode devices.
                gatt = device.connectGatt(ctx, false, gattCallback, BluetoothDevice.TRANSPORT_LE)

                // 20 秒超时
                handler.postDelayed({
                    // The timer is not cancelled on success. It does nothing unless this call's
                    // promise is still the pending one, so it cannot fail a later connect.
                    val pending = pendingConnect
                    if (pending != null && pending === promise) {
                        pendingConnect = null
                        pending.reject(CodedException("BLE_TIMEOUT", "连接超时", null))
                        sendEvent("onConnectionChange", mapOf(
                            "state" to "failed", "address" to (targetAddress ?: ""), "message" to "连接超时",
                        ))
                        // On timeout the handle is closed and cleared here, without waiting for a
                        // disconnect callback.
                        try { gatt?.disconnect(); gatt?.close() } catch (_: SecurityException) {}
                        gatt = null
                    }
                }, 20_000)
                // 不在 connect 里立刻 resolve，等 onServicesDiscovered 才 resolve
            } catch (e: SecurityException) {
                // A SecurityException from tearing down the old handle or from connectGatt clears
                // the stored promise, so no later callback settles it a second time.
                pendingConnect = null
                promise.reject(CodedException("BLE_PERMISSION", "蓝牙权限被拒绝", e))
            }
        }

        // Resolves immediately after closing, without waiting for the disconnected callback.
        AsyncFunction("disconnect") { promise: Promise ->
            try { gatt?.disconnect(); gatt?.close() } catch (_: SecurityException) {}
            gatt = null
            promise.resolve(null)
        }

        // True from the moment connectGatt returns a handle, so it already reports true while
        // services are still being discovered.
        Function("isConnected") { gatt != null }

        // ======= 电量 =======
        AsyncFunction("getBattery") { promise: Promise ->
            val g = gatt
            if (g == null) { promise.reject(CodedException("BLE_NOT_CONNECTED", "戒指未连接", null)); return@AsyncFunction }

            // 本地缓存（连接后 onCharacteristicRead 已经写入过）
            if (lastBattery >= 0) { promise.resolve(lastBattery); return@AsyncFunction }

            // Without a cached level, a fresh read is requested, and its answer is picked up from
            // the cache that onCharacteristicRead fills.
            try {
                val battSvc = g.getService(BATTERY_SERVICE)
                val ch = battSvc?.getCharacteristic(BATTERY_LEVEL)
                if (ch == null) {
                    promise.reject(CodedException("BLE_NO_BATTERY_SERVICE", "该设备未提供标准电量服务", null)); return@AsyncFunction
                }
                // readCharacteristic returns false when the request cannot be queued, for example
                // while another GATT operation is in progress. That case and a SecurityException
                // both reject with BLE_READ_FAILED.
                val reqSent = try { g.readCharacteristic(ch) } catch (_: SecurityException) { false }
                if (!reqSent) { promise.reject(CodedException("BLE_READ_FAILED", "电量读取失败", null)); return@AsyncFunction }

                // After 2.5 s the cache decides: a level of 0 or more resolves, and -1 rejects
                // with BLE_READ_TIMEOUT. There is no direct link between this read and the
                // promise.
                handler.postDelayed(BatteryReadRunnable(this@VeepooRingModule, promise), 2500)
            } catch (e: SecurityException) {
                promise.reject(CodedException("BLE_PERMISSION", "蓝牙权限被拒绝", e))
            }
        }

        // ======= 占位能力 =======
        AsyncFunction("syncPersonalInfo") { info: Map<String, Any?>, promise: Promise ->
            ResolveFalsePromise()(arrayOf(info), promise)
        }

        AsyncFunction("readDailyData") { promise: Promise ->
            NoVendorSdkHandler()(emptyArray(), promise)
        }

        // 佩戴检测：订阅心率通知，6 秒后若期间收到有效值（30-220）则认为已佩戴
        AsyncFunction("checkWearing") { promise: Promise ->
            val g = gatt
            // A missing connection is resolved, not rejected, with a reason code, so JS can branch
            // on the result object.
            if (g == null) { promise.resolve(mapOf("connected" to false, "wearing" to false, "reason" to "BLE_NOT_CONNECTED")); return@AsyncFunction }
            val hrService = g.getService(HR_SERVICE)
            val hrChar = hrService?.getCharacteristic(HR_MEASUREMENT)
            if (hrChar == null) {
                promise.resolve(mapOf("connected" to true, "wearing" to false, "reason" to "NO_HEART_SERVICE"))
                return@AsyncFunction
            }
            // Cached readings are compared with this start time, so a heart rate cached before the
            // call cannot count as proof of wearing.
            val startTs = System.currentTimeMillis()
            // 主动订阅一次，等待期间 onCharacteristicChanged 会更新 lastValidHeart
            subscribeNotify(g, HR_SERVICE, HR_MEASUREMENT, indication = false)
            // The 6-second wait runs on a new Handler bound to the same main looper as the shared
            // one.
            // Example: 72 bpm cached 2 s after the call gives wearing=true with heartRate 72 and
            // reason OK. A reading cached before the call, or no reading at all, gives
            // NO_VALID_SIGNAL.
            Handler(Looper.getMainLooper()).postDelayed(HeartRateReportRunnable(this@VeepooRingModule, startTs, promise), 6000)
        }

        // 心率测量：启动心率通知，实时 onMeasurement 事件带数值
        AsyncFunction("measureHeartRate") { promise: Promise ->
            val g = gatt
            if (g == null) { promise.reject(CodedException("BLE_NOT_CONNECTED", "戒指未连接", null)); return@AsyncFunction }
            val hrService = g.getService(HR_SERVICE)
            val hrChar = hrService?.getCharacteristic(HR_MEASUREMENT)
            if (hrChar == null) {
                promise.reject(CodedException("BLE_NO_HR_SERVICE", "该设备未提供标准心率服务，无法测量心率", null)); return@AsyncFunction
            }
            // Re-enables notifications that connect already turned on. Readings then arrive as
            // events through onCharacteristicChanged, not through this promise.
            subscribeNotify(g, HR_SERVICE, HR_MEASUREMENT, indication = false)
            // A zero value with progress 10 tells JS the measurement has started, while real
            // readings carry the default progress of 100.
            sendMeasurement("heartRate", 0.0, progress = 10)
            promise.resolve(null)   // onMeasurement 事件流会陆续进
        }

        // 血氧测量：订阅 PLX Continuous Measurement，onCharacteristicChanged 发 onMeasurement 事件
        AsyncFunction("measureBloodOxygen") { promise: Promise ->
            val g = gatt
            if (g == null) { promise.reject(CodedException("BLE_NOT_CONNECTED", "戒指未连接", null)); return@AsyncFunction }
            val plx = g.getService(PLX_SERVICE)
            val ch = plx?.getCharacteristic(PLX_CONTINUOUS)
            if (ch == null) {
                promise.reject(CodedException("BLE_NO_PLX_SERVICE", "该设备未提供标准血氧服务，无法测量血氧", null)); return@AsyncFunction
            }
            // Same pattern as heart rate: subscribe, announce a start with progress 10, and let
            // onCharacteristicChanged emit the actual SpO2 values.
            subscribeNotify(g, PLX_SERVICE, PLX_CONTINUOUS, indication = false)
            sendMeasurement("bloodOxygen", 0.0, progress = 10)
            promise.resolve(null)
        }

        // 体温测量：订阅 HTM，temperature 事件；单位 °C
        AsyncFunction("measureTemperature") { promise: Promise ->
            val g = gatt
            if (g == null) { promise.reject(CodedException("BLE_NOT_CONNECTED", "戒指未连接", null)); return@AsyncFunction }
            val svc = g.getService(THERMOMETER_SERVICE)
            val ch = svc?.getCharacteristic(TEMPERATURE_MEASUREMENT)
            if (ch == null) {
                promise.reject(CodedException("BLE_NO_TEMP_SERVICE", "该设备未提供标准体温服务，无法测量体温", null)); return@AsyncFunction
            }
            // The thermometer and blood-pressure characteristics are subscribed with indication =
            // true, so the CCCD gets the indication value instead of the notification value.
            subscribeNotify(g, THERMOMETER_SERVICE, TEMPERATURE_MEASUREMENT, indication = true)
            sendMeasurement("temperature", 0.0, progress = 10)
            promise.resolve(null)
        }

        // 血压测量：订阅 BP Measurement (0x2A35)；onCharacteristicChanged 解析 SYS/DIA 并发事件
        AsyncFunction("measureBloodPressure") { promise: Promise ->
            val g = gatt
            if (g == null) { promise.reject(CodedException("BLE_NOT_CONNECTED", "戒指未连接", null)); return@AsyncFunction }
            val svc = g.getService(BP_SERVICE)
            val ch = svc?.getCharacteristic(BP_MEASUREMENT)
            if (ch == null) {
                promise.reject(CodedException("BLE_NO_BP_SERVICE", "该设备未提供标准血压服务", null)); return@AsyncFunction
            }
            // Systolic and diastolic readings arrive later as a single bloodPressure event, with
            // diastolic in extra.
            subscribeNotify(g, BP_SERVICE, BP_MEASUREMENT, indication = true)
            sendMeasurement("bloodPressure", 0.0, progress = 10)
            promise.resolve(null)
        }

        AsyncFunction("measureHrv") { promise: Promise ->
            NoHrvHandler()(emptyArray(), promise)
        }

        AsyncFunction("measureEcg") { promise: Promise ->
            NoEcgHandler()(emptyArray(), promise)
        }

        AsyncFunction("stopMeasure") { promise: Promise ->
            ResolveNullHandler()(emptyArray(), promise)
        }

        // On module teardown, both the scan and the connection are shut down and the handle
        // reference is cleared.
        OnDestroy {
            stopInternalScan()
            try { gatt?.disconnect(); gatt?.close() } catch (_: SecurityException) {}
            gatt = null
        }
    }

    // ======= 工具 =======

    // 标准服务 UUID（16-bit → 128-bit）
    companion object {
        /**
         * Standard 16-bit Bluetooth SIG UUIDs expanded onto the Bluetooth base UUID. Each pair
         * names a service and the characteristic looked up inside it.
         */
        private val HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
        private val HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")

        private val BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        private val BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

        private val PLX_SERVICE = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb")
        private val PLX_CONTINUOUS = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb")

        private val THERMOMETER_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb")
        private val TEMPERATURE_MEASUREMENT = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb")

        // Blood Pressure Measurement (0x2A35)
        private val BP_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb")
        private val BP_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb")

        /**
         * Client Characteristic Configuration Descriptor. Writing it turns notifications or
         * indications on at the device.
         */
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // 厂商 16 位服务标记（0xFFF0 - 0xFFF3），非严格模式下用于广播内容匹配
        private val VENDOR_SERVICE_MARKS: IntArray = intArrayOf(
            0xFFF0, 0xFFF1, 0xFFF2, 0xFFF3,
        )

        // 默认名字白名单（未传前缀时使用；名字或厂商服务标记任一命中即可）
        private val DEFAULT_PREFIXES = listOf(
            "hband",
            "veepoo",
            "vp-",
            "vpa",
            "r0", "r1", "r2", "r3", "r7",
            "watch",
            "band",
            "smart",
            "维亿魄",
        )
    }

    /**
     * Trims and lowercases the name, so matching ignores case. A null or blank name skips straight
     * to the service-mark test unless strict mode is on.
     */
    internal fun matchDevice(name: String?, payload: ByteArray?): Boolean {
        val n = name?.trim()?.lowercase().orEmpty()
        if (n.isNotEmpty()) {
            for (p in scanPrefixes) {
                val pp = p.lowercase()
                // 严格模式（用户显式指定 prefixes）：短于 4 个字符的前缀只做 startsWith；
                // 其余情况 startsWith 或 contains 都算命中
                val ok = when {
                    // Example in strict mode: prefix "R0" matches "r0-1234" but not "my-r0", while
                    // a prefix of four or more characters matches anywhere in the name. Outside
                    // strict mode, contains already covers startsWith.
                    strictPrefixes && pp.length < 4 -> n.startsWith(pp)
                    else -> n.startsWith(pp) || n.contains(pp)
                }
                if (ok) return true
            }
        }
        // 严格模式下不退化到厂商服务标记匹配
        if (strictPrefixes) return false
        // Non-strict scans with no name hit fall back to the raw advertising bytes.
        return hasVendorServiceMark(payload)
    }

    /**
     * Walks the length-type-data records of a raw advertising payload and returns true on the
     * first 16-bit value found in VENDOR_SERVICE_MARKS. A null payload never matches.
     */
    private fun hasVendorServiceMark(payload: ByteArray?): Boolean {
        if (payload == null) return false
        // 粗糙解析 AdvData：每段 [len(1) type(1) data...]；type 0x02/0x03 = 16-bit 服务 UUID，0x16 = 16-bit 服务数据
        var i = 0
        // Each step needs at least a length byte and a type byte at i. A zero length marks
        // trailing padding and stops the walk.
        while (i < payload.size - 1) {
            val len = payload[i].toInt() and 0xFF
            if (len == 0) break
            val end = i + len
            // A record whose declared length runs past the end of the array stops parsing.
            if (end >= payload.size + 1) break
            val type = payload[i + 1].toInt() and 0xFF
            // 16-bit UUID lists (0x02, 0x03) and 16-bit service data (0x16) are scanned in 2-byte
            // steps. For service data, the bytes after the UUID are compared as well.
            when (type) {
                0x02, 0x03, 0x16 -> {
                    // 按小端 16 位逐个比对
                    var j = i + 2
                    // Example: record [0x03, 0x03, 0xF0, 0xFF] has len 3 and end 3. At j = 2 it
                    // reads lo 0xF0 and hi 0xFF, giving 0xFFF0, which is a listed mark.
                    while (j + 1 <= end && j + 1 <= payload.size - 1) {
                        val lo = payload[j].toInt() and 0xFF
                        val hi = payload[j + 1].toInt() and 0xFF
                        val s = (hi shl 8) or lo
                        if (s in VENDOR_SERVICE_MARKS) return true
                        j += 2
                    }
                }
            }
            // The length byte counts the type and data bytes but not itself, so the next record
            // starts at end + 1.
            i = end + 1
        }
        return false
    }

    /** IEEE-11073 16-bit SFLOAT 解码：12-bit mantissa (bits 0-11, two's complement) + 4-bit exponent (bits 12-15, two's complement). */
    private fun parseSFloat(lo: Byte, hi: Byte): Double {
        // Both bytes are masked to unsigned before being combined little-endian.
        val raw = ((lo.toInt() and 0xFF) or (((hi.toInt() and 0xFF)) shl 8))
        // mantissa: bits 0-11，两补码
        var mant = raw and 0x0FFF
        // Example: bytes 0x72, 0xF3 give raw 0xF372. The mantissa 0x372 is 882 and the exponent
        // 0xF is −1, so the result is 88.2.
        if (mant >= 0x0800) mant -= 0x1000   // sign-extend 12-bit
        // exponent: bits 12-15 两补码 (0-15)
        var exp = (raw shr 12) and 0xF
        if (exp >= 0x8) exp -= 0x10            // sign-extend 4-bit
        return mant * Math.pow(10.0, exp.toDouble())
    }

    /** IEEE-11073 32-bit FLOAT 解码（小端）：24-bit mantissa (two's complement) + 8-bit exponent (two's complement). */
    private fun parseFloat(v: ByteArray, at: Int): Double {
        // The third byte is not masked, so its sign extends the 24-bit mantissa; e.g. bytes 0x70,
        // 0x01, 0x00, 0xFF give 368 × 10^−1 = 36.8.
        val mant = (v[at].toInt() and 0xFF) or ((v[at + 1].toInt() and 0xFF) shl 8) or (v[at + 2].toInt() shl 16)
        return mant * Math.pow(10.0, v[at + 3].toDouble())
    }

    /**
     * Builds the onMeasurement payload, rounding value and extra to one decimal; e.g. 36.87
     * becomes round(368.7) / 10 = 36.9.
     */
    private fun sendMeasurement(
        type: String, value: Double, extra: Double? = null, progress: Int = 100,
    ) {
        // progress defaults to 100 for real readings. The measure functions pass 10 with a value
        // of 0 to announce a start.
        val payload = mutableMapOf<String, Any?>(
            "type" to type,
            "value" to (Math.round(value * 10) / 10.0),
            "progress" to progress,
            "timestamp" to System.currentTimeMillis(),
        )
        if (extra != null) payload["extra"] = Math.round(extra * 10) / 10.0
        sendEvent("onMeasurement", payload)
    }

    /**
     * Enables updates for one characteristic by setting the local notification flag and then
     * writing the CCCD. Returns whether the write was issued: a missing service, characteristic or
     * descriptor returns false quietly, and any exception is swallowed as false.
     */
    private fun subscribeNotify(
        gatt: BluetoothGatt,
        service: UUID,
        charUuid: UUID,
        indication: Boolean,
    ): Boolean {
        try {
            val svc = gatt.getService(service) ?: return false
            val ch = svc.getCharacteristic(charUuid) ?: return false
            // Android forwards changes to onCharacteristicChanged only after this local flag is
            // set, even when the device itself sends them.
            gatt.setCharacteristicNotification(ch, true)
            val desc = ch.getDescriptor(CCCD) ?: return false
            desc.value = if (indication) BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            // The descriptor write completes asynchronously, and the caller continues without
            // waiting for it.
            return gatt.writeDescriptor(desc)
        } catch (_: Exception) {
            // 订阅失败（含权限时序导致的 SecurityException）直接忽略
            return false
        }
    }
}
