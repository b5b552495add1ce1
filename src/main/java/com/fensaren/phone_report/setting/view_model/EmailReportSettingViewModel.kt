/*
 * Loads the shop's daily and monthly report e-mail settings into Compose state, lets the screen
 * edit them, then validates and uploads them. initPage fetches the user and the shop's multi-email
 * setting. It fills the enable flags, the language and the two email lists, then moves loadState
 * from Loading to Completed or Error. saveConfig runs validateEmails first. It then builds one
 * model holding an every_day and an every_month entry, and finishes the activity only when the
 * update succeeds.
 */
package com.fensaren.phone_report.setting.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.fensaren.data.report.model.EmailSendSettingModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import emailsetting.getDailySetting
import emailsetting.getMonthlySetting
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.setting.model.EmailSettingItemModel
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class EmailReportSettingViewModel @Inject constructor(
    private val reportRepository: ReportRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * Set inside initPage. Its shopId is sent with both the fetch and the save, and an empty
     * string is sent instead when there is no user.
     */
    var currentUser: User? = null

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
        private set

    val dailyEnable: MutableState<Boolean> = mutableStateOf(true)

    val dailyEmails: SnapshotStateList<EmailSettingItemModel> = mutableStateListOf()

    val monthlyEnable: MutableState<Boolean> = mutableStateOf(true)

    val monthlyEmails: SnapshotStateList<EmailSettingItemModel> = mutableStateListOf()

    val language: MutableState<String> = mutableStateOf("EN")

    val saving: MutableState<Boolean> = mutableStateOf(false)

    /**
     * A blank row with its error tip hidden, added so that a section always shows at least one
     * input.
     */
    fun createEmailItem(): EmailSettingItemModel = EmailSettingItemModel(mutableStateOf(""), mutableStateOf(false))

    fun initPage() {

        loadState.value = LoadState.Loading

        viewModelScope.launch {

            currentUser = userRepository.getUserInfo()?.user

            val result = reportRepository.getMultiEmailSendSetting(currentUser?.shopId ?: "")

            result.onSuccess {

                // A null or blank language from the server falls back to "EN", the same value the
                // state starts with.
                language.value = if (it.language.isNullOrBlank()) "EN" else it.language!!

                // With no daily setting the section is enabled with one empty row. Otherwise a
                // missing is_turn_on counts as enabled, and an absent or empty email list still
                // gets one blank row.
                var daySetting = it.getDailySetting()

                if (daySetting == null) {
                    dailyEnable.value = true
                    dailyEmails.add(createEmailItem())
                } else {

                    dailyEnable.value = daySetting.is_turn_on ?: true

                    daySetting.emails?.forEach { email ->
                        dailyEmails.add(EmailSettingItemModel(mutableStateOf(email), mutableStateOf(false)))
                    }

                    if (dailyEmails.isEmpty()) {
                        dailyEmails.add(createEmailItem())
                    }
                }


                // The monthly section follows the same defaults as the daily one.
                var monthlySetting = it.getMonthlySetting()
                if (monthlySetting == null) {
                    monthlyEnable.value = true
                    monthlyEmails.add(createEmailItem())
                } else {

                    monthlyEnable.value = monthlySetting.is_turn_on ?: true

                    monthlySetting.emails?.forEach { email ->
                        monthlyEmails.add(EmailSettingItemModel(mutableStateOf(email), mutableStateOf(false)))
                    }

                    if (monthlyEmails.isEmpty()) {
                        monthlyEmails.add(createEmailItem())
                    }
                }
                loadState.value = LoadState.Completed
            }

            // Failure is checked apart from onSuccess, and it sets loadState to Error.
            if (result.exceptionOrNull() != null){
                loadState.value = LoadState.Error
            }

        }
    }

    fun validateEmails(): Boolean {
        var validDaily = true
        var validMonthly = true

        // Only enabled sections are validated
        if (dailyEnable.value) {
            dailyEmails.forEach {
                val isEmailValid = RegexUtils.isEmail(it.email.value)

                it.isShowErrorTips.value = !isEmailValid

                if (!isEmailValid) {
                    validDaily = false
                }

            }
        }

        if (monthlyEnable.value) {
            monthlyEmails.forEach {
                val isEmailValid = RegexUtils.isEmail(it.email.value)

                it.isShowErrorTips.value = !isEmailValid

                if (!isEmailValid) {
                    validMonthly = false
                }
            }
        }

        return validDaily && validMonthly
    }

    fun saveConfig(
        activity: Activity
    ) {

        if (!validateEmails()) {
            // 有非法邮箱
            return
        }

        // A disabled section sends a null email list but still sends its flag and its period name.
        val daySetting = EmailSendSettingModel(
            if (dailyEnable.value) dailyEmails.map { it.email.value } else null,
            dailyEnable.value,
            "every_day"
        )

        val monthSetting = EmailSendSettingModel(
            if (monthlyEnable.value) monthlyEmails.map { it.email.value } else null,
            monthlyEnable.value,
            "every_month"
        )

        val sendingModel = MultiEmailSendSettingModel(
            listOf(
                daySetting,
                monthSetting
            ),
            language.value,
            currentUser?.shopId ?: ""
        )

        // saving is true only while the request runs, and it is reset whether or not the update
        // succeeds.
        viewModelScope.launch {
            saving.value = true
            val result = reportRepository.updateReportPushConfig(sendingModel)
            if (result.isSuccess) {
                activity.finish()
            }
            saving.value = false
        }

    }

}
