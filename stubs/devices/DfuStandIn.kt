/*
 * Stand-in for the Nordic DFU library's worker together with the ring's DFU bootloader (neither is
 * rebuilt here). Under Robolectric the library's own worker cannot open a DFU package: it names each
 * ZIP entry by its canonical path taken against the process's working directory, which is "/" in an
 * Android app process but the project directory on this JVM. So the host, having created the service
 * the SDK started, hands the same start intent to this stand-in: it opens the package the intent
 * names, reads its manifest, checks the image against the init packet (image length and CRC32, 4 bytes
 * LE each) as the bootloader does, sends the image in 4096-byte objects to the ring at the intent's
 * address and reports each step as the library does on its local broadcasts (progress codes and
 * percent, or an error).
 */
package standin

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonParser
import no.nordicsemi.android.dfu.DfuBaseService
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipInputStream

class DfuStandIn(val address: String) {
    private val handler = Handler(Looper.getMainLooper())

    /** The image the ring took, once the update completed. */
    var installed: ByteArray? = null
        private set

    /** Does the work the service was started for with [intent], reporting on the main looper. */
    fun run(intent: Intent) {
        val steps = mutableListOf(progress(DfuBaseService.PROGRESS_CONNECTING))
        val image = if (intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS) != address) {
            steps += error(DfuBaseService.ERROR_DEVICE_DISCONNECTED, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE)
            null
        } else {
            transfer(intent.getStringExtra(DfuBaseService.EXTRA_FILE_PATH), steps)
        }
        steps.forEachIndexed { i, step ->
            handler.postDelayed({
                if (step.getIntExtra(DfuBaseService.EXTRA_DATA, 0) == DfuBaseService.PROGRESS_COMPLETED) installed = image
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(step)
            }, 50L * (i + 1))
        }
    }

    private fun transfer(path: String?, steps: MutableList<Intent>): ByteArray? {
        val entries = path?.let { unzip(File(it)) }
        val application = entries?.get("manifest.json")?.let {
            JsonParser.parseString(String(it)).asJsonObject.getAsJsonObject("manifest").getAsJsonObject("application")
        }
        val image = application?.let { entries[it.get("bin_file").asString] }
        val init = application?.let { entries[it.get("dat_file").asString] }
        if (image == null || init == null || init.size < 8) {
            steps += error(DfuBaseService.ERROR_FILE_INVALID, DfuBaseService.ERROR_TYPE_OTHER)
            return null
        }
        steps += progress(DfuBaseService.PROGRESS_STARTING)
        if (le(init, 0) != image.size.toLong() || le(init, 4) != CRC32().apply { update(image) }.value) {
            steps += error(DfuBaseService.ERROR_REMOTE_TYPE_SECURE or INVALID_OBJECT, DfuBaseService.ERROR_TYPE_DFU_REMOTE)
            return null
        }
        var sent = 0
        while (sent < image.size) {
            sent = minOf(sent + OBJECT_SIZE, image.size)
            steps += progress((sent.toLong() * 100 / image.size).toInt())
        }
        steps += progress(DfuBaseService.PROGRESS_DISCONNECTING)
        steps += progress(DfuBaseService.PROGRESS_COMPLETED)
        return image
    }

    private fun unzip(file: File): Map<String, ByteArray>? = if (!file.exists()) null else
        ZipInputStream(file.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
        }

    private fun progress(value: Int) = Intent(DfuBaseService.BROADCAST_PROGRESS)
        .putExtra(DfuBaseService.EXTRA_DATA, value)
        .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
        .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
        .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1)

    private fun error(code: Int, type: Int) = Intent(DfuBaseService.BROADCAST_ERROR)
        .putExtra(DfuBaseService.EXTRA_DATA, code)
        .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, type)
        .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)

    private fun le(b: ByteArray, at: Int): Long = (0 until 4).fold(0L) { v, i -> v or ((b[at + i].toLong() and 0xFF) shl (8 * i)) }

    companion object {
        private const val OBJECT_SIZE = 4096
        private const val INVALID_OBJECT = 0x05

        /** The init packet this bootloader reads: the image's length and CRC32. */
        fun initPacket(image: ByteArray): ByteArray {
            val crc = CRC32().apply { update(image) }.value
            return ByteArray(8) { i -> (if (i < 4) image.size.toLong() shr (8 * i) else crc shr (8 * (i - 4))).toByte() }
        }
    }
}
