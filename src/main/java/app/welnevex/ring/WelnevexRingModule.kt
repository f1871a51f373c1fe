/*
 * Bridges the ring of the com.lm.sdk SDK to JavaScript through an Expo module. LmAPILite.init runs
 * when the module is created, and the SDK's ring link (RingLink) carries every command: its link
 * states arrive through LmAPILite.addWLSCmdListener and settle the connect promise, and each
 * function starts one SDK command with the listener class of this package that handles its reply.
 * Queries (battery, version, capabilities, history) keep their promise in a field that the
 * listener or the query's timeout task settles and clears, so only one of them answers. The
 * measurements answer at once and report through onMeasurement events; isMeasuring marks one as
 * running until its listener ends it, or until the link reports that its command got no reply.
 * The wearing check settles once through completeWearingCheck.
 */
package app.welnevex.ring

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lm.sdk.LmAPILite
import com.lm.sdk.RingLink
import com.lm.sdk.lmApiInter.IResponseListenerLite
import com.lm.sdk.mode.SystemControlLiteBean
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 事件协议（emit 到 JS）：
 *   onConnectionChange  { state: 'connecting'|'connected'|'disconnected'|'failed', code, address }
 *   onMeasurement       { type, value, extra, progress, timestamp }            实时数值 / 进度
 *                       { type, summary: true, heartRate, hrv, stress, temperature, bloodOxygen?, timestamp }
 *                       { type, error: true, code, message, timestamp }
 */
class WelnevexRingModule : Module() {
    private val ctx: Context
        get() = requireNotNull(appContext.reactContext)

    /**
     * Main-looper handler for every timeout task, so the tasks run on the thread the SDK's
     * replies arrive on.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /** Address of the latest connect request, echoed in connection events and used by APP_CONNECT / APP_REFRESH. */
    private var targetAddress: String? = null
    /** Settled by the first link outcome after connect: state 7 resolves, 8–11 reject. */
    private var connectPromise: Promise? = null

    internal var batteryPromise: Promise? = null
    internal var batteryTimeout: Runnable? = null

    internal var capsPromise: Promise? = null
    /** The pending capability query's RingCmdTimeoutTask. */
    internal var capsTimeout: Runnable? = null

    internal var versionPromise: Promise? = null
    internal var versionTimeout: Runnable? = null

    internal var historyPromise: Promise? = null
    internal val historyBuffer = mutableListOf<Map<String, Any?>>()
    private var historyWatchdog: Runnable? = null

    /**
     * True from the start of a heart-rate, blood-oxygen or temperature measurement or a wearing
     * check until it ends (or the link drops).
     */
    internal var isMeasuring = false
    /** The running measurement's type; null for a wearing check, which its IndeterminateTask ends. */
    private var measureType: String? = null
    /** The temperature measurement's TemperatureDelayedReadTask. */
    internal var measureTimeout: Runnable? = null

    /** True while the ring is being found; ResolveNullTask clears it when the window ends. */
    internal var isFindRingFeedback = false

    // ======= 链路状态（RingLink 经 addWLSCmdListener 广播） =======
    private val linkListener = object : IResponseListenerLite {
        override fun lmBleConnecting(state: Int) {
            sendEvent("onConnectionChange", mapOf("state" to "connecting", "code" to state, "address" to (targetAddress ?: "")))
        }

        override fun lmBleConnectionSucceeded(state: Int) {
            sendEvent("onConnectionChange", mapOf("state" to "connected", "code" to state, "address" to (targetAddress ?: "")))
            connectPromise?.resolve(null)
            connectPromise = null
        }

        // State 8 is the loss of a ready link; 9–11 are failures while connecting.
        override fun lmBleConnectionFailed(state: Int) {
            // A measurement cut off with the link has no listener left to end it.
            isMeasuring = false
            sendEvent("onConnectionChange", mapOf(
                "state" to if (state == 8) "disconnected" else "failed", "code" to state, "address" to (targetAddress ?: ""),
            ))
            connectPromise?.reject(CodedException("ERR_RING_CONNECT", "戒指连接失败(state=$state)", null))
            connectPromise = null
        }

        // A command that got no reply; the query's own timeout task settles its promise. A
        // measurement whose own command (byte 2 of the frame, hex digits 4–5) got none has ended.
        override fun timeOut(cmd: String) {
            Log.w(TAG, "no reply to $cmd")
            val type = MEASURE_TYPES[cmd.drop(4).take(2)]
            if (!isMeasuring || type == null || type != measureType) return
            measureTimeout?.let { handler.removeCallbacks(it) }
            measureTimeout = null
            isMeasuring = false
            sendEvent("onMeasurement", buildErrorResultFor(type, MEASURE_TIMEOUT_CODE, "戒指无应答，测量超时"))
        }

        override fun saveData(hexString: String) {
            Log.d(TAG, "frame $hexString")
        }
    }

    override fun definition() = ModuleDefinition {
        Name("WelnevexRing")

        Events("onConnectionChange", "onMeasurement")

        OnCreate {
            LmAPILite.init(ctx.applicationContext as Application)
            LmAPILite.addWLSCmdListener(ctx, linkListener)
        }

        OnDestroy {
            handler.removeCallbacksAndMessages(null)
            LmAPILite.clearWLSCmdListener()
            RingLink.disconnect()
        }

        // ======= 连接 =======
        // Resolves when the link is ready (state 7) and rejects on its failure; an address the
        // link cannot use fails at once with state 9.
        AsyncFunction("connect") { address: String, promise: Promise ->
            targetAddress = address
            connectPromise = promise
            RingLink.connect(address)
        }

        // Resolves at once; the "disconnected" event follows when the link is closed.
        AsyncFunction("disconnect") { promise: Promise ->
            RingLink.disconnect()
            promise.resolve(null)
        }

        // ======= 电量 =======
        AsyncFunction("getBattery") { promise: Promise ->
            batteryTimeout?.let { handler.removeCallbacks(it) }
            batteryPromise = promise
            val timeout = BatteryTimeoutTask(this@WelnevexRingModule)
            batteryTimeout = timeout
            handler.postDelayed(timeout, BATTERY_TIMEOUT_MS)
            // Type 0 is answered with status 0, the only status BatteryListener completes on.
            LmAPILite.GET_BATTERY(0, BatteryListener(this@WelnevexRingModule))
        }

        // ======= 版本（两步：软件版本，再硬件版本） =======
        AsyncFunction("getVersion") { promise: Promise ->
            versionTimeout?.let { handler.removeCallbacks(it) }
            val sw = Ref.ObjectRef<String>().apply { element = "" }
            val hw = Ref.ObjectRef<String>().apply { element = "" }
            versionPromise = promise
            val timeout = VersionTimeoutTask(this@WelnevexRingModule, sw, hw)
            versionTimeout = timeout
            handler.postDelayed(timeout, CMD_TIMEOUT_MS)
            LmAPILite.GET_VERSION(true, VersionListener(sw, hw, this@WelnevexRingModule))
        }

        // ======= 设备能力：bind / connect / refresh =======
        AsyncFunction("getCapabilities") { mode: String, promise: Promise ->
            if (mode !in listOf("bind", "connect", "refresh")) {
                promise.reject(CodedException("ERR_INVALID_MODE", "mode 只能是 bind、connect 或 refresh", null))
                return@AsyncFunction
            }
            capsTimeout?.let { handler.removeCallbacks(it) }
            capsPromise = promise
            val timeout = RingCmdTimeoutTask(this@WelnevexRingModule)
            capsTimeout = timeout
            handler.postDelayed(timeout, CMD_TIMEOUT_MS)
            val listener = BindRefreshListener(this@WelnevexRingModule)
            when (mode) {
                "bind" -> LmAPILite.APP_BIND(listener)
                "connect" -> LmAPILite.APP_CONNECT(macValue(), listener)
                else -> LmAPILite.APP_REFRESH(macValue(), listener)
            }
        }

        // ======= 测量：结果经 onMeasurement 事件陆续送出 =======
        AsyncFunction("measureHeartRate") { promise: Promise ->
            if (rejectIfMeasuring(promise)) return@AsyncFunction
            isMeasuring = true
            measureType = "heartRate"
            LmAPILite.GET_HEART_ROTA(HEART_SECONDS, HEART_COUNT, HeartRateListener(this@WelnevexRingModule))
            promise.resolve(null)
        }

        AsyncFunction("measureBloodOxygen") { promise: Promise ->
            if (rejectIfMeasuring(promise)) return@AsyncFunction
            isMeasuring = true
            measureType = "bloodOxygen"
            LmAPILite.GET_HEART_Q2(Q2_OPTIONS, BloodOxygenListener(this@WelnevexRingModule))
            promise.resolve(null)
        }

        // The summary follows the ring's result, or TEMPERATURE_READ_DELAY_MS after the start or
        // 3 s after the last reading when no result comes.
        AsyncFunction("measureTemperature") { promise: Promise ->
            if (rejectIfMeasuring(promise)) return@AsyncFunction
            isMeasuring = true
            measureType = "temperature"
            val listener = TemperatureListener(this@WelnevexRingModule)
            val timeout = TemperatureDelayedReadTask(this@WelnevexRingModule, listener)
            measureTimeout = timeout
            handler.postDelayed(timeout, TEMPERATURE_READ_DELAY_MS)
            LmAPILite.READ_TEMP(listener)
            promise.resolve(null)
        }

        // ======= 佩戴检测：一次心率测量，超时未定则 INDETERMINATE =======
        // The check has its own handler, so completeWearingCheck can cancel its IndeterminateTask
        // by clearing that handler. Being a heart measurement, it holds off the others until settled.
        AsyncFunction("checkWearing") { timeoutMs: Int, promise: Promise ->
            if (rejectIfMeasuring(promise)) return@AsyncFunction
            isMeasuring = true
            measureType = null
            val done = AtomicBoolean(false)
            val checkHandler = Handler(Looper.getMainLooper())
            checkHandler.postDelayed(IndeterminateTask(done, checkHandler, this@WelnevexRingModule, promise), timeoutMs.toLong())
            LmAPILite.GET_HEART_ROTA(HEART_SECONDS, HEART_COUNT, HeartWornListener(done, checkHandler, this@WelnevexRingModule, promise))
        }

        // ======= 历史记录：读取该时间（秒）之后的记录；null 读全部 =======
        AsyncFunction("readHistory") { since: Long?, promise: Promise ->
            historyBuffer.clear()
            historyPromise = promise
            restartHistoryWatchdog()
            LmAPILite.READ_HISTORY(HISTORY_TYPE, since ?: 0L, HistoryListener(this@WelnevexRingModule))
        }

        // ======= 查找戒指 =======
        // Resolves with null when the feedback window ends; a second call inside the window is
        // refused.
        AsyncFunction("findRing") { promise: Promise ->
            if (isFindRingFeedback) {
                promise.reject(CodedException("ERR_RING_BUSY", "正在查找戒指", null))
                return@AsyncFunction
            }
            isFindRingFeedback = true
            LmAPILite.START_FIND_RING()
            handler.postDelayed(ResolveNullTask(this@WelnevexRingModule, promise), FIND_RING_FEEDBACK_MS)
        }
    }

    // ======= 供各监听器调用 =======

    /** Resolves the pending capability query with what the ring reported. */
    internal fun applyCapabilities(info: SystemControlLiteBean) {
        capsTimeout?.let { handler.removeCallbacks(it) }
        capsTimeout = null
        capsPromise?.resolve(mapOf(
            // Version fields are fixed-width and padded (zero bytes or spaces).
            "firmwareVersion" to info.firmwareVersion?.trimEnd('\u0000', ' '),
            "hardwareVersion" to info.hardwareVersion?.trimEnd('\u0000', ' '),
            "battery" to info.battery.toInt(),
            "chargingStatus" to info.chargingStatus.toInt(),
            "hid" to info.isHIDSupport,
            "heartRate" to (info.heartRate.toInt() != 0),
            "bloodOxygen" to (info.blood.toInt() != 0),
            "hrv" to (info.variability.toInt() != 0),
            "stress" to (info.pressure.toInt() != 0),
            "temperature" to (info.temperature.toInt() != 0),
            "womenHealth" to (info.womenHealth.toInt() != 0),
            "vibration" to (info.vibration.toInt() != 0),
            "ecg" to (info.electrocardiogram.toInt() != 0),
            "microphone" to (info.microphone.toInt() != 0),
            "sport" to (info.sport.toInt() != 0),
            "bloodPressure" to (info.bloodPressure.toInt() != 0),
            "bloodSugar" to (info.bloodSugar.toInt() != 0),
        ))
        capsPromise = null
    }

    /**
     * Settles the wearing check once: later outcomes of the same check find [done] set and do
     * nothing. It cancels the check's IndeterminateTask and stops the heart measurement, whose
     * stop reply reaches a listener of this same finished check.
     */
    internal fun completeWearingCheck(
        done: AtomicBoolean, handler: Handler, promise: Promise, worn: Boolean, heartRate: Int, reason: String,
    ) {
        if (!done.compareAndSet(false, true)) return
        handler.removeCallbacksAndMessages(null)
        isMeasuring = false
        LmAPILite.STOP_HEART(HeartWornListener(done, handler, this, promise))
        promise.resolve(mapOf("wearing" to worn, "heartRate" to heartRate, "reason" to reason))
    }

    /**
     * History watchdog: when no record has come for HISTORY_WATCHDOG_MS, the read ends with the
     * records gathered so far, or is rejected when there are none.
     */
    internal fun restartHistoryWatchdog() {
        cancelHistoryWatchdog()
        val watchdog = Runnable {
            historyWatchdog = null
            val p = historyPromise
            if (p != null) {
                if (historyBuffer.isNotEmpty()) p.resolve(historyBuffer.toList())
                else p.reject("ERR_RING_HISTORY_TIMEOUT", "历史记录读取超时", null)
            }
            historyPromise = null
        }
        historyWatchdog = watchdog
        handler.postDelayed(watchdog, HISTORY_WATCHDOG_MS)
    }

    internal fun cancelHistoryWatchdog() {
        historyWatchdog?.let { handler.removeCallbacks(it) }
        historyWatchdog = null
    }

    internal fun buildValueResultFor(type: String, value: Number, extra: Number, progress: Int): Map<String, Any?> = mapOf(
        "type" to type,
        "value" to value,
        "extra" to extra,
        "progress" to progress,
        "timestamp" to System.currentTimeMillis(),
    )

    /** Summary of a measurement; temperature comes as the ring reports it, in hundredths of a degree. */
    internal fun buildMeasureResultFor(
        type: String, heart: Int, hrv: Int, stress: Int, temperature: Int, bloodOxygen: Int? = null,
    ): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>(
            "type" to type,
            "summary" to true,
            "heartRate" to heart,
            "hrv" to hrv,
            "stress" to stress,
            "temperature" to temperature / 100.0,
        )
        if (bloodOxygen != null) result["bloodOxygen"] = bloodOxygen
        result["timestamp"] = System.currentTimeMillis()
        return result
    }

    internal fun buildErrorResultFor(type: String, code: Int, message: String?): Map<String, Any?> = mapOf(
        "type" to type,
        "error" to true,
        "code" to code,
        "message" to message,
        "timestamp" to System.currentTimeMillis(),
    )

    internal fun buildTempErrorResult(code: Int): Map<String, Any?> =
        buildErrorResultFor("temperature", code, "体温测量失败(code=$code)")

    // ======= 工具 =======

    /** One measurement at a time: the SDK keeps a single listener per kind. */
    private fun rejectIfMeasuring(promise: Promise): Boolean {
        if (!isMeasuring) return false
        promise.reject(CodedException("ERR_RING_BUSY", "正在测量，请稍后再试", null))
        return true
    }

    /** The ring's address as a number, for APP_CONNECT / APP_REFRESH, which send its low 4 bytes. */
    private fun macValue(): Long = (targetAddress ?: "").replace(":", "").toLongOrNull(16) ?: 0L

    companion object {
        private const val TAG = "WelnevexRingModule"
        private const val BATTERY_TIMEOUT_MS = 5_000L
        /** Version and capability queries. */
        private const val CMD_TIMEOUT_MS = 6_000L
        private const val HISTORY_WATCHDOG_MS = 8_000L
        /** The link's 5 s reply time for the first reading, then the 3 s TemperatureListener waits after each. */
        private const val TEMPERATURE_READ_DELAY_MS = 8_000L
        private const val FIND_RING_FEEDBACK_MS = 3_000L
        /** GET_HEART_ROTA's time and count bytes: one 30-second measurement. */
        private const val HEART_SECONDS = 30
        private const val HEART_COUNT = 1
        /** GET_HEART_Q2 options: 2 = 主动测量 (a measurement the app starts). */
        private const val Q2_OPTIONS: Byte = 2
        /** READ_HISTORY's type byte (its sub-command) for stored records. */
        private const val HISTORY_TYPE = 0
        /** Measurement types by their command (0x31, 0x32, 0x34) as the hex frame timeOut gets gives it. */
        private val MEASURE_TYPES = mapOf("31" to "heartRate", "32" to "bloodOxygen", "34" to "temperature")
        /** The SDK's code for a measurement that timed out (数据采集超时). */
        private const val MEASURE_TIMEOUT_CODE = 5
    }
}
