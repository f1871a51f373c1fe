/*
 * Stand-in for a ring over standard GATT (not rebuilt here): heart rate, battery, pulse oximeter,
 * health thermometer and blood pressure services, notifying the values a run gives it once a
 * second to each characteristic the app subscribed to.
 */
package standin

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ

/**
 * [values] keys: hr, battery, spo2, pulse, temp (with unit F or C), stamp (any value: temperatures
 * carry a time stamp), bp (sys/dia with unit mmHg or kPa); [marks] are 16-bit service UUIDs put in
 * the advert. A value list "70,72" is sent in turn.
 */
class RingStandIn(address: String, name: String?, private val values: Map<String, String>, private val marks: List<Int>) :
    StandInDevice(address, name) {
    private val hr = characteristic(uuid16(0x2A37), PROPERTY_NOTIFY)
    private val battery = characteristic(uuid16(0x2A19), PROPERTY_READ or PROPERTY_NOTIFY)
    private val plx = characteristic(uuid16(0x2A5F), PROPERTY_NOTIFY)
    private val temp = characteristic(uuid16(0x2A1C), PROPERTY_INDICATE)
    private val bp = characteristic(uuid16(0x2A35), PROPERTY_INDICATE)
    private val subscribed = linkedSetOf<BluetoothGattCharacteristic>()
    private var tick = 0
    private var busy = false

    override fun advertisement(): ByteArray = concat(
        ad(0x01, 0x06),
        if (name != null) adName(name) else byteArrayOf(),
        if (marks.isEmpty()) byteArrayOf() else ad(0x03, *marks.flatMap { listOf(it and 0xFF, it shr 8) }.toIntArray()),
    )

    override fun services() = listOfNotNull(
        values["hr"]?.let { service(uuid16(0x180D), hr) },
        values["battery"]?.let {
            @Suppress("DEPRECATION")
            battery.value = byteArrayOf(it.toInt().toByte())
            service(uuid16(0x180F), battery)
        },
        values["spo2"]?.let { service(uuid16(0x1822), plx) },
        values["temp"]?.let { service(uuid16(0x1809), temp) },
        values["bp"]?.let { service(uuid16(0x1810), bp) },
    )

    /** A phone runs one GATT operation at a time: one issued before the last completed is refused. */
    override fun complete(operation: () -> Unit) {
        if (busy) return
        busy = true
        handler.post { busy = false; if (connected) operation() }
    }

    private fun value(key: String): String = values.getValue(key).split(",").let { it[tick % it.size] }

    override fun onSubscribe(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (value.any { it.toInt() != 0 } && subscribed.add(characteristic) && subscribed.size == 1) {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (!connected) return
                    subscribed.toList().forEach { notify(it, frame(it)) }
                    tick++
                    handler.postDelayed(this, 1000)
                }
            }, 1000)
        }
    }

    private fun frame(c: BluetoothGattCharacteristic): ByteArray = when (c) {
        hr -> byteArrayOf(0, value("hr").toInt().toByte())
        battery -> byteArrayOf(value("battery").toInt().toByte())
        plx -> bytes(0, *sfloat(value("spo2").toDouble()), *sfloat((values["pulse"] ?: "0").split(",")[0].toDouble()))
        temp -> value("temp").let { t ->
            // Flags (bit 0 Fahrenheit, bit 1 time stamp), a 32-bit FLOAT, then the time stamp 2024-05-01 08:30:00.
            val stamp = if ("stamp" in values) intArrayOf(0xE8, 0x07, 5, 1, 8, 30, 0) else intArrayOf()
            bytes((if (t.endsWith("F")) 1 else 0) or (if (stamp.isEmpty()) 0 else 2), *float32(t.trimEnd('F', 'C').toDouble()), *stamp)
        }
        else -> value("bp").let { v ->
            val (sys, dia) = v.removeSuffix("kPa").removeSuffix("mmHg").split("/").map { it.toDouble() }
            bytes(if (v.endsWith("kPa")) 1 else 0, *sfloat(sys), *sfloat(dia), *sfloat((sys + 2 * dia) / 3))
        }
    }

    private fun bytes(vararg v: Int) = v.map { it.toByte() }.toByteArray()

    /** IEEE-11073 32-bit FLOAT with one decimal: 24-bit mantissa = value × 10, exponent −1. */
    private fun float32(value: Double): IntArray =
        Math.round(value * 10).toInt().let { m -> intArrayOf(m and 0xFF, m shr 8 and 0xFF, m shr 16 and 0xFF, 0xFF) }
}
