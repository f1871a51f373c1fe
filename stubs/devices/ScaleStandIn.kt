/*
 * Stand-in for a BLE body scale (not rebuilt here): it advertises its weight in manufacturer data
 * (company 0x0157), in 0x181D service data, or by name only, and serves the FFB0 service, whose
 * FFB2 characteristic notifies one reading every 500 ms after the app writes the init command to
 * FFB1. Weights are taken in turn from the list a run gives it.
 */
package standin

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE

/**
 * [advert] is "manufacturer", "service" (optionally in pounds with [pounds]) or "name";
 * [writeUuid] and [notifyUuid] are the 16-bit UUIDs of the write and readings characteristics.
 */
class ScaleStandIn(
    address: String, name: String?, private val advert: String, private val weights: List<Double>,
    private val impedance: Double?, private val pounds: Boolean = false, writeUuid: Int = 0xFFB1, notifyUuid: Int = 0xFFB2,
) : StandInDevice(address, name) {
    private val write = characteristic(uuid16(writeUuid), PROPERTY_WRITE)
    private val readings = characteristic(uuid16(notifyUuid), PROPERTY_NOTIFY)
    private var next = 0
    /** Every frame the app wrote to the write characteristic, for the run to inspect. */
    val written = mutableListOf<ByteArray>()

    private fun nextWeight() = weights[next++ % weights.size]

    /** The scale's 19-byte frame: 0xAC, 24-bit weight at 3–5, 16-bit impedance at 17–18. */
    private fun frame(kg: Double): ByteArray {
        val raw = Math.round(kg * 1000).toInt() + 9175040
        val z = impedance?.let { Math.round(it * 5.532).toInt() } ?: 0
        return ByteArray(19).also {
            it[0] = 0xAC.toByte()
            it[3] = (raw shr 16).toByte(); it[4] = (raw shr 8).toByte(); it[5] = raw.toByte()
            it[17] = (z shr 8).toByte(); it[18] = z.toByte()
        }
    }

    override fun advertisement(): ByteArray = concat(
        ad(0x01, 0x06),
        if (name != null) adName(name) else byteArrayOf(),
        when (advert) {
            "manufacturer" -> ad(0xFF, 0x57, 0x01, *frame(nextWeight()).map { it.toInt() and 0xFF }.toIntArray())
            "service" -> {
                // Weight Scale layout: flags (bit 0 pounds), then a little-endian uint16 in 0.005 kg or 0.01 lb.
                val kg = nextWeight()
                val raw = Math.round(if (pounds) kg / 0.4536 / 0.01 else kg / 0.005).toInt()
                ad(0x16, 0x1D, 0x18, if (pounds) 1 else 0, raw and 0xFF, raw shr 8 and 0xFF)
            }
            else -> byteArrayOf()
        },
    )

    override fun services() = listOf(service(uuid16(0xFFB0), write, readings))

    override fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (characteristic !== write) return
        written += value
        // The init command (0xAC marker, command 0x02) starts a measurement: one reading per weight.
        if (value.size >= 2 && value[0] == 0xAC.toByte() && value[1].toInt() == 0x02) {
            weights.forEachIndexed { i, kg -> handler.postDelayed({ notify(readings, frame(kg)) }, 500L * (i + 1)) }
        }
    }
}
