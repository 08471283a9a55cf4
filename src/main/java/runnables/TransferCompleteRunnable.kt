package runnables

import com.ralrovo.phoneswitch.util.GaugeView
import kotlin.jvm.internal.Ref

/**
 * Posted to the UI thread by GaugeAnimator: moves the gauge to the step the animator has reached.
 * Kind 10 is the gauge step, the only kind the app posts.
 */
class TransferCompleteRunnable(
    private val kind: Int,
    private val gaugeView: GaugeView,
    private val step: Ref.IntRef
) : Runnable {
    override fun run() {
        gaugeView.setValue(step.element)
    }
}
