/*
 * Decides whether the ring is worn by watching a heart measurement. Each outcome is passed to
 * module.completeWearingCheck with the shared done flag, handler and promise, which
 * IndeterminateTask also receives.
 */
package app.welnevex.ring

import expo.modules.kotlin.Promise
import android.os.Handler
import com.lm.sdk.lmApiInter.IHeartListenerLite
import java.util.concurrent.atomic.AtomicBoolean

internal class HeartWornListener(
    private val done: AtomicBoolean,
    private val handler: Handler,
    private val module: WelnevexRingModule,
    private val promise: Promise
) : IHeartListenerLite {

    override fun resultData(heart: Int, hrv: Int, stress: Int, temperature: Int) {
        // Only a plausible pulse counts as worn; for example 0 or 240 is ignored, and the check
        // waits for another callback or IndeterminateTask.
        if (heart in 25..220) {
            module.completeWearingCheck(done, handler, promise, true, heart, "OK")
        }
    }

    override fun waveformData(err: Int, len: Int, data: String?, results: List<*>?) {
    }

    override fun rriData(err: Int, rrCount: Int, data: String?) {
    }

    /**
     * Progress and success do not settle the check; only a reading in range, stopHeart or error
     * does.
     */
    override fun progress(progress: Int) {
    }

    override fun success() {
    }

    override fun stopHeart() {
        // 固件终止了测量：返回"检测中"
        module.completeWearingCheck(
            done, handler, promise, false, 0, "INDETERMINATE"
        )
    }

    override fun error(code: Int, message: String?) {
        if (code == 0) {
            // errcode 0：戒指未佩戴
            module.completeWearingCheck(
                done, handler, promise, false, 0, "NOT_WORN"
            )
        } else {
            // 其它错误：佩戴状态无法判定，返回"检测中"
            module.completeWearingCheck(
                done, handler, promise, false, 0, "INDETERMINATE"
            )
        }
    }
}
