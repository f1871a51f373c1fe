/*
 * As a Runnable, builds a wear report from the module's last heart reading and its timestamp and
 * resolves the promise with it; a reading of 72 taken before startAt still gives wearing false.
 */
package expo.modules.veepooring

import expo.modules.kotlin.Promise

internal class HeartRateReportRunnable(
  private val module: VeepooRingModule,
  private val startAt: Long,
  private val promise: Promise,
) : Runnable {
  override fun run() {
    val (hr, t) = module.lastValidHeart
    // Only a reading taken since startAt and within 30..220 bpm counts as worn
    val gotInWindow = t >= startAt && hr in 30..220
    val out = mutableMapOf<String, Any?>(
      "connected" to true,
      "wearing" to gotInWindow,
      "reason" to if (gotInWindow) "OK" else "NO_VALID_SIGNAL",
    )
    // heartRate is only present when wearing is true.
    if (gotInWindow) out["heartRate"] = hr
    promise.resolve(out)
  }
}
