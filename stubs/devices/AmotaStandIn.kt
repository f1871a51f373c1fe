/*
 * Stand-in for a ring in AMOTA firmware-update mode (not rebuilt here), on Robolectric's BLE shadows:
 * it serves the AMOTA service, reassembles the frames the app writes in pieces
 * (length(2, LE) | command | data | CRC32 of data(4, LE)), checks each frame's length and checksum,
 * keeps the image header (image length at bytes 8..11, image CRC32 at 12..15, LE) and the data,
 * checks the whole image against the header on verify, answers each frame with
 * length | command | status (0 = accepted) and drops the link on reset.
 */
package standin

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.CRC32

class AmotaStandIn(address: String, name: String?) : StandInDevice(address, name) {
    private val rx = characteristic(UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0001"), PROPERTY_WRITE)
    private val tx = characteristic(UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e0002"), PROPERTY_NOTIFY)
    private val pending = ByteArrayOutputStream()
    private var header: ByteArray? = null
    private val image = ByteArrayOutputStream()

    /** The image received and verified, or null until a verify succeeded. */
    var installed: ByteArray? = null
        private set

    override fun advertisement(): ByteArray = concat(ad(0x01, 0x06), if (name != null) adName(name) else byteArrayOf())

    override fun services() = listOf(service(UUID.fromString("00002760-08c2-11e1-9073-0e8ac72e1011"), rx, tx))

    override fun onWrite(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (characteristic.uuid != rx.uuid) return
        pending.write(value)
        var bytes = pending.toByteArray()
        while (bytes.size >= 3 && bytes.size >= 3 + le(bytes, 0, 2)) {
            val end = 3 + le(bytes, 0, 2).toInt()
            frame(bytes.copyOfRange(0, end))
            bytes = bytes.copyOfRange(end, bytes.size)
        }
        pending.reset()
        pending.write(bytes)
    }

    private fun frame(frame: ByteArray) {
        val cmd = frame[2].toInt()
        val length = le(frame, 0, 2).toInt()
        if (length < 4) return reply(cmd, STATUS_BAD_LENGTH)
        val data = frame.copyOfRange(3, 3 + length - 4)
        if (crc(data) != le(frame, 3 + data.size, 4)) return reply(cmd, STATUS_BAD_CRC)
        when (cmd) {
            CMD_HEADER -> {
                header = data
                image.reset()
                installed = null
                reply(cmd, if (data.size >= 16) STATUS_OK else STATUS_BAD_LENGTH)
            }
            CMD_DATA -> {
                val told = header ?: return reply(cmd, STATUS_NO_HEADER)
                if (image.size() + data.size > le(told, 8, 4)) return reply(cmd, STATUS_BAD_LENGTH)
                image.write(data)
                reply(cmd, STATUS_OK)
            }
            CMD_VERIFY -> {
                val told = header ?: return reply(cmd, STATUS_NO_HEADER)
                val received = image.toByteArray()
                val ok = received.size.toLong() == le(told, 8, 4) && crc(received) == le(told, 12, 4)
                if (ok) installed = received
                reply(cmd, if (ok) STATUS_OK else STATUS_BAD_CRC)
            }
            CMD_RESET -> {
                reply(cmd, STATUS_OK)
                handler.postDelayed({ gatt?.let { shadowOf(it).notifyDisconnection(address) } }, 100)
            }
            else -> reply(cmd, STATUS_UNKNOWN)
        }
    }

    private fun reply(cmd: Int, status: Int) = notify(tx, byteArrayOf(2, 0, cmd.toByte(), status.toByte()))

    private fun le(b: ByteArray, at: Int, n: Int): Long = (0 until n).fold(0L) { v, i -> v or ((b[at + i].toLong() and 0xFF) shl (8 * i)) }

    private fun crc(data: ByteArray): Long = CRC32().apply { update(data) }.value

    companion object {
        const val CMD_HEADER = 1
        const val CMD_DATA = 2
        const val CMD_VERIFY = 3
        const val CMD_RESET = 4
        const val STATUS_OK = 0
        const val STATUS_BAD_CRC = 1
        const val STATUS_BAD_LENGTH = 2
        const val STATUS_NO_HEADER = 3
        const val STATUS_UNKNOWN = 4

        /** An image file as the updater reads it: a 48-byte header telling the length and CRC32 of [body], then [body]. */
        fun imageFile(body: ByteArray): ByteArray {
            val header = ByteArray(48)
            val crc = CRC32().apply { update(body) }.value
            for (i in 0 until 4) {
                header[8 + i] = (body.size shr (8 * i)).toByte()
                header[12 + i] = (crc shr (8 * i)).toByte()
            }
            return header + body
        }
    }
}
