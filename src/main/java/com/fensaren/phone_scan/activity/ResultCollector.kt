/*
 * Turns each event from the scan view model's flow into an action on the owning ScanActivity:
 * closing it, showing a toast, flipping and saving the camera direction, or passing the scanned
 * text back or onward before closing. Null values and unrecognised event names do nothing. Because
 * emit suspends, the collecting coroutine handles events one at a time, and the one-second delays
 * in the toast branches hold back the next event.
 */
package com.fensaren.phone_scan.activity

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.camera.core.CameraSelector
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_scan.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import preferences.SpUtils
import web.WebPageOpener

class ResultCollector(private val activity: ScanActivity) :
    FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        // A null emission is dropped without any action.
        val event = value ?: return
        when (event.event) {
            "scan_success" -> {
                activity.finish()
            }
            "toast" -> {
                ToastUtils.showShort(event.data)
                // After the one-second pause, closeImageProxy is called only when the analyzer is
                // a QRCodeAnalyzer; for any other analyzer type the cast gives null and nothing is
                // called.
                delay(1000)
                (activity.qrCodeAnalyzer as? QRCodeAnalyzer)?.closeImageProxy()
            }
            "scan_no_table_code" -> {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.scan_not_table_code),
                    Toast.LENGTH_SHORT
                ).show()
                delay(1000)
                (activity.qrCodeAnalyzer as? QRCodeAnalyzer)?.closeImageProxy()
            }
            "switch_camera" -> {
                // Back becomes front, and any other selector, front included, becomes back.
                activity.cameraSelector =
                    if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    } else {
                        CameraSelector.DEFAULT_BACK_CAMERA
                    }
                // startCamera unbinds every use case and rebinds them with the new selector.
                activity.startCamera()
                val isBack =
                    activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA
                // ScanActivity.onCreate reads this saved flag only for the "ghl_e_wallet_scan_pay"
                // scan type.
                SpUtils.putBoolean(
                    activity,
                    "ghl_scan_camera_direction_back",
                    isBack
                )
            }
            "ghl_e_wallet_scan_success" -> {
                val intent = Intent()
                intent.putExtra("content", event.data as String)
                // The caller receives the scanned text under the "content" extra, together with
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            "web_page_scan_success" -> {
                WebPageOpener.open(
                    mapOf(
                        "content" to event.data as String
                    )
                )
                activity.finish()
            }
        }
    }
}
