package emailsetting

import com.fensaren.data.report.model.EmailSendSettingModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel

/** The daily report email setting, if one is stored. */
fun MultiEmailSendSettingModel.getDailySetting(): EmailSendSettingModel? = push_setting?.firstOrNull { it.type == "every_day" }

/** The monthly report email setting, if one is stored. */
fun MultiEmailSendSettingModel.getMonthlySetting(): EmailSendSettingModel? = push_setting?.firstOrNull { it.type == "every_month" }
