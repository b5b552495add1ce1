/*
 * Turns a receipt whose amounts arrive as text into ESC/POS bytes. EscPos picks the line width
 * from paperSize: 32 columns at 58 mm or less, otherwise 48. The receipt prints, in order, the
 * centred shop name, the order header, a divider, the dishes, a second divider, the fare lines
 * with the total, the payments, and the remark and source.
 */
package printing

import com.fensaren.phone_printer.R
import com.fensaren.print_template.template_mob.model.TemplateDataModel
import com.fensaren.project_common.utils.PriceFormatter
import helper.CheckoutHelper

/** Lays out a receipt made on the phone (TemplateDataModel, amounts already formatted) for the paper width. */
class MobPrinter(private val paperSize: Int) {
    fun receipt(data: TemplateDataModel): ByteArray = EscPos(paperSize).apply {
        center(data.shopName)
        line("${ReceiptPrinter.text(R.string.printer_order_no)} ${data.orderId}")
        // The table line is left out when the number is null or blank.
        data.tableNum?.takeIf { it.isNotBlank() }?.let { line("${ReceiptPrinter.text(R.string.printer_table)} $it") }
        line("${data.pickUpCode} ${data.orderType} ${data.createTime}")
        divider()
        data.dishes.orEmpty().forEach { dish ->
            columns("${dish.quantity}x ${dish.name}", dish.price)
            // Needings get the price column and a two-space indent, while options are indented
            // text with no price.
            dish.extraNeedings.orEmpty().forEach { columns("  ${it.quantity}x ${it.name}", it.price) }
            dish.extraOptions.orEmpty().forEach { line("  $it") }
        }
        divider()
        // The fare as the order's detail (FareSummary) lists it: dishes, taxes, fees, then the temporary charges.
        columns(ReceiptPrinter.text(R.string.order_dishes_total), data.dishesTotal)
        data.dishesTaxes.orEmpty().forEach { columns("${it.name.orEmpty()} ${it.rate.orEmpty()}%", PriceFormatter.format(it.amount)) }
        // Taxes and fees are numbers and are formatted here. Dish, charge and payment amounts are
        // already text. A null or zero service fee prints no line.
        data.serviceFee?.takeIf { it > 0 }?.let { columns(ReceiptPrinter.text(R.string.common_service_fee_no_tax), PriceFormatter.format(it)) }
        if (data.packageFee > 0) columns(ReceiptPrinter.text(R.string.common_packing_fee), PriceFormatter.format(data.packageFee))
        data.additionCosts.orEmpty().forEach { columns(CheckoutHelper().chargeName(it.name), it.price) }
        columns(ReceiptPrinter.text(R.string.printer_total), data.orderTotal)
        data.payInfos.orEmpty().forEach { columns(it.payChannel, it.amount) }
        data.remark?.takeIf { it.isNotBlank() }?.let(::line)
        line("${data.source} ${data.printTime}")
    }.end()
}
