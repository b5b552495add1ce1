/*
 * Holds the data for a printed sales report and sends it through the printer support of
 * PrinterBaseViewModel, which receives every injected repository. setReports must run first. It
 * stores the shop, the period and the formatted dates, then parses each report JSON string into
 * its own private model field. The public start and end date strings can only be read from
 * outside.
 */
package com.fensaren.phone_report.report_print.view_model

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.reflect.TypeToken
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.data.report.model.ShopOrderReportModel
import com.fensaren.data.report.model.SpecialOperationReportItemModel
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Hilt builds this view model. The nullable tableRepository is passed to the base class as it is.
 */
@HiltViewModel
class ReportPrintViewModel @Inject constructor(
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tableRepository: TableRepository?,
    onlinePayRepository: OnlinePayRepository
) : PrinterBaseViewModel(
    printerRepository = printerRepository,
    cloudPrinterRepository = cloudPrinterRepository,
    userRepository = userRepository,
    shopRepository = shopRepository,
    orderRepository = orderRepository,
    tableRepository = tableRepository,
    onlinePayRepository = onlinePayRepository,
) {

    private var shopId = ""
    private var startMillis = 0L
    private var endMillis = 0L
    /**
     * This stays empty until setReports runs, because only this class can assign it.
     */
    var startDate = ""
        private set
    var endDate = ""
        private set
    private var shopName = ""

    // 销售概览
    private var shopOrderReport: ShopOrderReportModel? = null

    // 整单统计
    private var orderReportByDimension: OrderReportByDimensionTypeModel? = null

    // 支付方式销售
    private var paymentReport: PaymentReportModel? = null

    // 分类销售
    private var topDishCategoryReport: TopDishCategoryReportModel? = null

    // 商品销售
    private var topDishReport: TopDishReportModel? = null

    // 其他业务统计
    private var specialOperationReports: List<SpecialOperationReportItemModel>? = null

    /**
     * These are the keys for five printable sections, in a fixed order. The special operation
     * report parsed in setReports has no key here.
     */
    val reportTypes = listOf(
        "summary",
        "order_report",
        "payment_report",
        "category_sale_report",
        "product_sale_report",
    )

    fun setReports(
        shopId: String,
        shopName: String,
        startMillis: Long,
        endMillis: Long,
        summaryReport: String,
        specialCase: String,
        orderReport: String,
        paymentReport: String,
        categoryReport: String,
        productReport: String
    ) {
        this.shopId = shopId
        this.startMillis = startMillis
        this.endMillis = endMillis
        this.shopName = shopName
        // The format gives a two-digit day and month and a four-digit year, separated by dots. The
        // date is taken in the device's default time zone, and endDate is built the same way.
        startDate = TimeUtils.millis2String(
            startMillis,
            TimeUtils.getSafeDateFormat("dd.MM.yyyy")
        )
        endDate = TimeUtils.millis2String(
            endMillis,
            TimeUtils.getSafeDateFormat("dd.MM.yyyy")
        )


        // Each parse has its own runCatching. Malformed JSON in one report throws only inside that
        // block, and the exception is swallowed. That field then keeps its earlier value, or null
        // on the first call, while the other reports still load.
        runCatching {
            shopOrderReport = GsonUtils.fromJson(summaryReport, ShopOrderReportModel::class.java)
        }

        runCatching {
            orderReportByDimension =
                GsonUtils.fromJson(orderReport, OrderReportByDimensionTypeModel::class.java)
        }

        runCatching {
            // The explicit this is needed here because the parameter paymentReport shadows the
            // field of the same name.
            this.paymentReport = GsonUtils.fromJson(paymentReport, PaymentReportModel::class.java)
        }

        runCatching {
            topDishCategoryReport =
                GsonUtils.fromJson(categoryReport, TopDishCategoryReportModel::class.java)
        }

        runCatching {
            topDishReport = GsonUtils.fromJson(productReport, TopDishReportModel::class.java)
        }

        runCatching {
            // A TypeToken is used because a plain Class cannot carry the list's element type,
            // which is erased at runtime.
            specialOperationReports =
                GsonUtils.fromJson(specialCase, object : TypeToken<List<SpecialOperationReportItemModel>?>() {}.type)
        }
    }

    fun onPrintTypesChanged(printType: List<String>) {}
}
