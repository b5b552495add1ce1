/*
 * Backs a screen that emails a report for a chosen time range. initPage stores the filters, ids
 * and range, and saveConfig sends the email with them, so initPage must run first. Compose state
 * (email, showTips, errorMessage, longRange) drives the UI. events carries the outcome of a send,
 * either "save_success" or a "toast" with its message. initPage prefills the address from the
 * report push config, and a preferences flag that closeTips sets hides the tips on later visits.
 */
package com.fensaren.phone_report.email.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.report.exception.ReportSendEmailLimitSameTimeException
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_report.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import preferences.SpUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ReportSendEmailViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val reportRepository: ReportRepository,
) : ViewModel() {
    /**
     * True only when initPage got a non-blank supplier id. While it is false, initPage may show
     * the tips.
     */
    var emailEnabled: Boolean = false
        private set
    private var startTime: Long = 0
    private var endTime: Long = 0
    var shopIds: List<String>? = null
        private set
    var roleIds: List<String>? = null
        private set
    var staffIds: List<String>? = null
        private set
    /**
     * Stays null until the first send finishes. Each later outcome replaces the previous value.
     */
    val events = MutableStateFlow<EventModel<String>?>(null)

    val email = mutableStateOf("")

    /**
     * Hides the tips at once and stores the flag that initPage reads, so the tips stay hidden on
     * later visits.
     */
    fun closeTips(context: Context) {
        showTips.value = false
        viewModelScope.launch {
            SpUtils.putBoolean(context, "has_show_report_send_email_tips", true)
        }
    }

    private var shopId: String = ""
    private var supplierId: String = ""
    val showTips = mutableStateOf(false)
    var dateRangeText: String = ""
        private set

    fun initPage(
        context: Context,
        shopIds: List<String>?,
        roleIds: List<String>?,
        staffIds: List<String>?,
        shopId: String,
        supplierId: String,
        startTime: Long,
        endTime: Long
    ) {
        this.shopIds = shopIds
        this.roleIds = roleIds
        this.staffIds = staffIds
        this.shopId = shopId
        this.supplierId = supplierId
        this.startTime = startTime
        this.endTime = endTime
        emailEnabled = !supplierId.isBlank()
        val start = TimeUtils.millis2String(startTime, "dd/MM/yyyy")
        val end = TimeUtils.millis2String(endTime, "dd/MM/yyyy")
        // Both ends are formatted to the day, so a range inside one calendar day shows a single
        // date. A longer range shows start~end.
        dateRangeText = if (start == end) {
            start
        } else {
            "${start}~${end}"
        }
        // 判断时间范围是否超过31天
        val maxRangeMillis = 31 * 24 * 60 * 60 * 1000L
        // A range of exactly 31 days gives a diff of 0, so longRange stays false. One millisecond
        // more makes it true.
        val diff: Long = (endTime - startTime) - maxRangeMillis
        longRange.value = diff > 0
        viewModelScope.launch {
            // The push config is looked up by the signed-in user's shop id, not by the shopId
            // passed in. With no user, an empty string is used.
            val userInfo = userRepository.getUserInfo()?.user
            if (!emailEnabled) {
                val hasShow = SpUtils.getBoolean(context, "has_show_report_send_email_tips", false)
                showTips.value = !hasShow
            }

            val pushConfig =
                reportRepository.getReportPushConfig(userInfo?.shopId ?: "")
            // On failure the email field keeps its current text, and a null configured email
            // becomes an empty string.
            if (pushConfig.isSuccess) {
                email.value = pushConfig.getOrThrow().email ?: ""
            }
        }

    }

    fun setEmail(email: String) {
        this.email.value = email
    }

    var errorMessage = mutableStateOf<String>("")
        private set

    fun saveConfig() {
        // An invalid address sends nothing and only sets errorMessage. A valid one does not clear
        // an earlier error.
        if (RegexUtils.isEmail(email.value)) {
            val items = shopIds
            // A null or empty item list means a shop or supplier report. Otherwise the items are the
            // attendance filter (shops, roles, staff) and the attendance report is sent.
            if (items.isNullOrEmpty()) {
                viewModelScope.launch {
                    val result = reportRepository.sendReportEmail(
                        shopId, supplierId, email.value, startTime, endTime,
                    )
                    // A success and a failure are never both reported, because exceptionOrNull is
                    // null on success.
                    if (result.isSuccess) {
                        events.value = EventModel("save_success")
                    }
                    // The same-time-range limit has its own toast; any other failure toasts a
                    // plain failure.
                    result.exceptionOrNull()?.also { throwable ->
                        if (throwable is ReportSendEmailLimitSameTimeException) {
                            // The same-time-range limit gets its own message. Every other failure
                            // shows the common failure string.
                            events.value = EventModel("toast", "Reports within the same time range have been sent")
                        } else {
                            events.value = EventModel("toast", StringUtils.getString(R.string.common_fail))
                        }
                    }
                }
            } else {
                viewModelScope.launch {
                    // This branch runs only when shopIds was non-empty. roleIds and staffIds are
                    // passed as they are and may be null.
                    val result = reportRepository.sendAttendanceEmail(
                        email.value, startTime, endTime, shopIds!!, roleIds, staffIds
                    )
                    if (result.isSuccess) {
                        events.value = EventModel("save_success")
                    }
                    // Failures here map to the same two toasts as the shop or supplier branch.
                    result.exceptionOrNull()?.also { throwable ->
                        if (throwable is ReportSendEmailLimitSameTimeException) {
                            events.value = EventModel("toast", "Reports within the same time range have been sent")
                        } else {
                            events.value = EventModel("toast", StringUtils.getString(R.string.common_fail))
                        }
                    }
                }
            }
        } else {
            errorMessage.value =
                StringUtils.getString(R.string.report_enter_correct_e_mail)
        }
    }

    val longRange = mutableStateOf(false)
}
