package app.paths

import expo.modules.filesystem.FileSystemPath

/**
 * Sealed, so a when over Missing and Resolved needs no else.
 */
sealed class PathState {
  object Missing : PathState()

  class Resolved(val path: FileSystemPath) : PathState()
}
