/*
 * Checks the report tab's view model, the order, category and product reports, and the period
 * arithmetic, using orders seeded through order(). Report pages are opened either from the main
 * activity's Reports tab or by route, with the period passed as ReportFilterTimeStateModel JSON
 * plus a time type, and each test polls load states with waitFor before reading any figures.
 * Amounts are compared in minor units and as PriceFormatter output, so 3030 is the net total of
 * the seeded paid order. Shutting the server down partway through a test drives the pages into
 * their load error state.
 */
package com.fensaren.phone_report

import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_app.di.ReportTestBase
import com.fensaren.phone_app.main.activity.MainActivity
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_report.main_report.fragment.ReportFragment
import com.fensaren.phone_report.main_report.model.ReportFilterTimeStateModel
import com.fensaren.phone_report.main_report.model.ReportFilterTimeType
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.model.isCustomTimeType
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import com.fensaren.phone_report.store_order_report.activity.ShopOrderReportActivity
import com.fensaren.phone_report.store_order_report.view_model.ShopOrderReportViewModel
import com.fensaren.phone_report.top_category_statistics_report.activity.TopCategoryStatisticsReportActivity
import com.fensaren.phone_report.top_category_statistics_report.view_model.TopCategoryStatisticsReportViewModel
import com.fensaren.phone_report.top_product_statistics_report.view_model.ProductDetailStatisticsReportViewModel
import com.fensaren.phone_report.top_product_statistics_report.view_model.TopProductStatisticsReportViewModel
import com.fensaren.phone_report.top_product_statistics_report.activity.ProductDetailStatisticsReportActivity
import com.fensaren.phone_report.top_product_statistics_report.activity.TopProductStatisticsReportActivity
import com.fensaren.project_common.utils.PriceFormatter
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The report tab and the statistics reports against the stand-in's orders (shop 1001's report day starts at 06:00). */
@RunWith(RobolectricTestRunner::class)
class ReportsTest : ReportTestBase() {
    /**
     * Converts a local date-time to epoch millis in the system default zone, so that the expected
     * bounds follow device-local report days.
     */
    private fun millis(time: LocalDateTime) = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun reportTabShowsThePeriodsFiguresForAllShopsOrOne() {
        // Table 101's paid order makes up the period's net sales; table 103's unpaid order counts
        // only as one unpaid order.
        order("101", "5001" to 2, "5011" to 1)
        order("103", "5003" to 1, paid = false)
        val host = launch<MainActivity>()
        click(host, "Reports")
        waitFor { host.supportFragmentManager.fragments.any { it is ReportFragment } }
        val fragment = host.supportFragmentManager.fragments.first { it is ReportFragment }
        val viewModel = ViewModelProvider(fragment)[NewReportViewModel::class.java]
        // Both in-store loads must complete before any figure is read; this check is reused after
        // every filter change below.
        val loaded = { viewModel.inStoreSalesLoadState.value == LoadState.Completed && viewModel.inStoreUnpaidLoadState.value == LoadState.Completed }
        waitFor(loaded)
        assertEquals(3030L, viewModel.inStoreCompletedSummary!!.sales_details.net_sales_amount)
        assertEquals(1, viewModel.inStoreUnpaidOrderQuantity)
        assertEquals(listOf("1", "0"), viewModel.inStoreTableRows.map { it[3].content })
        // The paid order's 35.14 rounds up to 35.15: a round-down of -0.01, shown as "+0.01".
        waitFor { "+" + PriceFormatter.format(1) in texts(host) }

        // Picking the second shop in the list, 1002, leaves out table 101's order, so net sales
        // drop to 0 and there is no unpaid order.
        viewModel.onReportShopSelected(viewModel.pageFilterBarState.shopDataList[1])
        waitFor { loaded() && viewModel.inStoreCompletedSummary!!.sales_details.net_sales_amount == 0L }
        assertEquals(listOf("1002"), viewModel.pageFilterBarState.selectedShopIdList)
        assertEquals(0, viewModel.inStoreUnpaidOrderQuantity)

        // Resetting the shop filter brings back the total of 3030 across all shops; switching to
        // yesterday then shows 0 net sales and 0 unpaid orders.
        viewModel.resetReportShopFilter()
        waitFor { loaded() && viewModel.inStoreCompletedSummary!!.sales_details.net_sales_amount == 3030L }
        viewModel.selectReportYesterday()
        // Changing the period also reloads the online figures, so this wait covers all four load
        // states.
        val all = { loaded() && viewModel.onlineCompletedLoadState.value == LoadState.Completed && viewModel.onlineOngoingLoadState.value == LoadState.Completed }
        waitFor { all() && viewModel.inStoreCompletedSummary!!.sales_details.net_sales_amount == 0L }
        assertEquals(0, viewModel.inStoreUnpaidOrderQuantity)

        // Two quick period changes: the later one's summary lines and shop rows show once each.
        val sizes = { listOf(viewModel.inStoreSummaryItems.size, viewModel.onlineSummaryItems.size, viewModel.inStoreTableRows.size, viewModel.onlineTableRows.size) }
        // Records the list sizes after a single load; the two overlapping reloads that follow must
        // not append lines or rows a second time.
        val once = sizes()
        viewModel.selectReportToday()
        viewModel.selectReportYesterday()
        waitFor(all)
        assertEquals(once, sizes())
        assertEquals(0L, viewModel.inStoreCompletedSummary!!.sales_details.net_sales_amount)
    }

    @Test
    fun orderReportTakesThePagesPeriodAndCountsItsOrders() {
        val paid = order("101", "5001" to 1)
        val bar = ReportPageFilterBarStateModel().apply { setReportCycleTime("06:00") }
        // Passes the bar's period as JSON with a 06:00 report day start; the report must take that
        // exact start and end rather than work out its own.
        Routes.open(Routes.build(Routes.SHOP_ORDER_REPORT).withString("shop_id", "1001")
            .withString("filter_time_json", GsonUtils.toJson(bar, ReportFilterTimeStateModel::class.java))
            .withString("selected_time_type", "Today"))
        val report = next<ShopOrderReportActivity>()
        val viewModel = ViewModelProvider(report)[ShopOrderReportViewModel::class.java]
        waitFor { viewModel.loadState.value == LoadState.Completed }
        assertEquals(bar.startTimeMillis to bar.endTimeMillis, viewModel.filterTimeState!!.startTimeMillis to viewModel.filterTimeState!!.endTimeMillis)
        // Columns 1 and 2 of the only row hold the order count, 1, and the paid amount.
        assertEquals(listOf("1", PriceFormatter.format(paid)), viewModel.tableRows.single().subList(1, 3).map { it.content })
        assertTrue(PriceFormatter.format(paid) in texts(report))

        // With the backend out of reach the report shows its load error.
        server.shutdown()
        // Changing the order type triggers a reload; with the server shut down, that load fails
        // and the common load error text appears.
        viewModel.setOrderType("in")
        waitFor { app.getString(R.string.common_load_failed) in texts(report) }
    }

    @Test
    fun categoryRankingOpensACategorysProductsAndThenAProduct() {
        order("101", "5001" to 2, "5011" to 1)
        Routes.open(Routes.build(Routes.TOP_CATEGORY_REPORT).withString("shop_id", "1001")
            .withString("filter_time_json", GsonUtils.toJson(ReportPageFilterBarStateModel(), ReportFilterTimeStateModel::class.java))
            .withString("selected_time_type", "Week"))
        val ranking = next<TopCategoryStatisticsReportActivity>()
        val categories = ViewModelProvider(ranking)[TopCategoryStatisticsReportViewModel::class.java]
        // Waits until both category rows have loaded.
        waitFor { categories.reportRows.size == 2 }
        // Mains 2 of 3 dishes and 2580 of 3030; the rates arrive as fractions and show as percentages.
        val mains = categories.reportRows.first { it[0].content == "Mains" }
        assertEquals(listOf("Mains", "2", "66.67%", PriceFormatter.format(2580), "85.15%"), mains.map { it.content })

        // Clicking the category's name cell opens its product ranking, and clicking the product's
        // name opens its detail page, where the Regular row holds both dishes and 2580.
        mains[0].onClick!!()
        val products = ViewModelProvider(next<TopProductStatisticsReportActivity>())[TopProductStatisticsReportViewModel::class.java]
        waitFor { products.rows.isNotEmpty() }
        assertEquals(listOf("Nasi Lemak"), products.rows.map { it[0].content })
        products.rows.single()[0].onClick!!()
        val product = ViewModelProvider(next<ProductDetailStatisticsReportActivity>())[ProductDetailStatisticsReportViewModel::class.java]
        waitFor { product.rows.isNotEmpty() }
        assertEquals(listOf("2", PriceFormatter.format(2580)), product.rows.single { it[0].content == "Nasi Lemak Regular" }.subList(1, 3).map { it.content })

        // The seeded orders are dine-in: none for take-away.
        categories.setOrderType("out")
        waitFor { categories.reportRows.isEmpty() }

        server.shutdown()
        categories.setOrderType("in")
        // Three reloads in three view models run with the server down; each must end in
        // LoadState.Error, and the ranking page shows the load error text.
        products.switchGroupType("sku")
        product.getDishDetailReport("1001", "4001")
        waitFor { listOf(categories.loadState, products.loadState, product.loadState).all { it.value == LoadState.Error } }
        assertTrue(app.getString(R.string.common_load_failed) in texts(ranking))
    }

    @Test
    fun periodsRunFromTheReportDayStart() {
        val state = ReportFilterTimeStateModel(cycleTime = "06:00")
        val now = LocalDateTime.now()
        // The current report day starts at 06:00 today, or at 06:00 on the previous date when the
        // time is before 06:00; for example, at 03:00 the report day began at 06:00 the day
        // before.
        val today = (if (now.toLocalTime() < LocalTime.of(6, 0)) now.toLocalDate().minusDays(1) else now.toLocalDate()).atTime(6, 0)
        fun range(type: ReportFilterTimeType, start: Long? = null, end: Long? = null) =
            state.apply { selectTimeType(type, start, end) }.let { it.startTimeMillis to it.endTimeMillis + 1 }
        assertEquals(millis(today) to millis(today.plusDays(1)), range(ReportFilterTimeType.Today))
        assertEquals(millis(today.minusDays(1)) to millis(today), range(ReportFilterTimeType.Yesterday))
        // Week covers the current report day plus the 6 before it, seven days in all, which
        // beforeDays reports as 6.
        assertEquals(millis(today.minusDays(6)) to millis(today.plusDays(1)), range(ReportFilterTimeType.Week))
        assertEquals(6, state.beforeDays)
        // Month starts at 06:00 on the 1st, because withDayOfMonth keeps the time of day.
        assertEquals(millis(today.withDayOfMonth(1)) to millis(today.plusDays(1)), range(ReportFilterTimeType.Month))
        // Picked days arrive as local midnight; Custom turns the 3rd to the 5th into a range from
        // 06:00 on the 3rd to the end of the 5th's report day at 06:00 on the 6th.
        val picked = { day: Int -> millis(LocalDate.of(2025, 3, day).atStartOfDay()) }
        assertEquals(millis(LocalDateTime.of(2025, 3, 3, 6, 0)) to millis(LocalDateTime.of(2025, 3, 6, 6, 0)),
            range(ReportFilterTimeType.Custom, picked(3), picked(5)))
        assertTrue(state.isCustomTimeType())
        // A new report day start keeps the custom days.
        state.setReportCycleTime("00:00")
        // With a 00:00 start, the same picked days run from midnight on the 3rd to midnight on the
        // 6th.
        assertEquals(picked(3) to picked(6), state.startTimeMillis to state.endTimeMillis + 1)
    }
}
