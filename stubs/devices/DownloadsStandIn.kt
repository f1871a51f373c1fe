/*
 * Stand-in for the platform's download service (the Android host's part, not the app's), beside
 * Robolectric's DownloadManager shadow: it finishes a download the app enqueued by writing the bytes
 * fetched for it where the request points, marks it successful, answers the downloads provider's
 * "_data" query for it with that file, and broadcasts ACTION_DOWNLOAD_COMPLETE as the platform does.
 */
package standin

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class DownloadsStandIn : ContentProvider() {
    private val files = mutableMapOf<Long, String>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(DATA)
        val cursor = MatrixCursor(columns)
        val path = files[ContentUris.parseId(uri)] ?: return cursor
        cursor.addRow(columns.map { if (it == DATA) path else null })
        return cursor
    }

    /** Finishes download [id]: [bytes] are what was fetched for it. */
    fun complete(id: Long, bytes: ByteArray) {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(DownloadManager::class.java)
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(manager).getRequest(id))
        val file = File(request.destination.path!!)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        request.totalSize = bytes.size.toLong()
        request.bytesSoFar = bytes.size.toLong()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        files[id] = file.absolutePath
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.packageName).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private const val DATA = "_data"

        /**
         * Puts the downloads provider in place under its platform authority, with the public
         * directories (Download, …) on the process's external storage as on a device.
         */
        fun install(): DownloadsStandIn {
            ShadowEnvironment.setExternalStorageDirectory(storage)
            ShadowEnvironment.setExternalStoragePublicDirectory(storage)
            return Robolectric.setupContentProvider(DownloadsStandIn::class.java, "downloads")
        }

        /** External storage, one for the process as on a device (FileProvider keeps its roots for the process). */
        private val storage: Path by lazy { Files.createTempDirectory("external-storage") }
    }
}
