package guide

import com.blankj.utilcode.util.Utils
import preferences.SpUtils

/** The new owner's step guide: its third step is marked done once the guided page says so. */
object StepGuide {
    fun completeThirdStep() = SpUtils.putBoolean(Utils.getApp(), "step_guide_third_step_done", true)
}
