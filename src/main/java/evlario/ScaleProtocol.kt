/*
 * Frames written to the scale's FFB1 characteristic. Every frame starts with the 0xAC marker that
 * the scale's FFB2 notifications also carry; the last byte is the low byte of the sum of the bytes
 * before it.
 */
package evlario

object ScaleProtocol {
    const val MARKER = 0xAC
    /** Command byte asking the scale to start measuring and notify its readings. */
    const val CMD_START = 0x02

    fun initCommand(): ByteArray {
        val body = intArrayOf(MARKER, CMD_START, 0x00, 0x00)
        return (body + (body.sum() and 0xFF)).map { it.toByte() }.toByteArray()
    }
}
