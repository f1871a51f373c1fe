/*
 * Stand-in for the Expo file-system module's path type: a file or folder on this device.
 */
package expo.modules.filesystem

import java.io.File

open class FileSystemPath(val file: File)
