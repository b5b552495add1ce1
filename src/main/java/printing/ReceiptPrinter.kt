package printing

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_printer.R
import com.fensaren.project_common.utils.PriceFormatter
import com.fensaren.print_template.template_mob.model.TemplateDataModel
import device.PrinterManager

/** Lays out receipts as ESC/POS text for the printer's paper width and sends them to it. */
object ReceiptPrinter {
    /** Prints the backend's print content in the template; split_by_dish gives one ticket per dish. */
    fun print(content: Map<String, Any?>, template: NewReceiptTemplateModel, printer: PrinterEntity, kitchenSetting: KitchenSetting?) {
        val dishes = (content["dishes_items"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        val tickets = if (kitchenSetting?.split_by_dish == true) dishes.map { listOf(it) } else listOf(dishes)
        tickets.forEach { PrinterManager.print(printer, receipt(content, template, it, printer.paper_size)) }
    }

    /** Prints a receipt laid out on the phone (no printer set up: nothing is printed). */
    fun print(printer: PrinterEntity?, data: TemplateDataModel) {
        printer?.let { PrinterManager.print(it, MobPrinter(it.paper_size).receipt(data)) }
    }

    /** The page a test print sends: the printer's name, connection and paper width. */
    fun testPage(printer: PrinterEntity): ByteArray = EscPos(printer.paper_size).apply {
        center(text(R.string.printer_test_page))
        line(printer.name)
        line("${printer.connect_method} ${printer.sn}")
        line("${printer.paper_size}mm")
    }.end()

    private fun receipt(content: Map<String, Any?>, template: NewReceiptTemplateModel, dishes: List<Map<*, *>>, paperSize: Int) =
        EscPos(paperSize).apply {
            template.header?.takeIf { it.isNotBlank() }?.let(::center)
            center(content["shop_name"]?.toString().orEmpty())
            line("${text(R.string.printer_order_no)} ${content["order_id"] ?: ""}")
            val table = content["table_num"]?.toString().orEmpty()
            if (template.show_table && table.isNotBlank()) line("${text(R.string.printer_table)} $table")
            content["pick_up_code"]?.toString()?.takeIf { it.isNotBlank() }?.let { line("#$it") }
            (content["create_at"] as? Number)?.let { line(TimeUtils.millis2String(it.toLong(), "yyyy-MM-dd HH:mm")) }
            divider()
            dishes.forEach { dish ->
                val quantity = (dish["quantity"] as? Number)?.toInt() ?: 0
                val subTotal = (dish["fare"] as? Map<*, *>)?.get("sub_total") as? Number
                columns("${quantity}x ${dish["spu_name"] ?: ""}", PriceFormatter.format(subTotal))
                // The SKU, then the chosen extras and options.
                val choices = listOf("extra_needing_list", "extra_option_list").flatMap { (dish[it] as? List<*>).orEmpty() }
                    .flatMap { ((it as? Map<*, *>)?.get("values") as? List<*>).orEmpty() }.map { (it as? Map<*, *>)?.get("name") }
                (listOf(dish["sku_name"]) + choices).mapNotNull { it?.toString()?.ifBlank { null } }.takeIf { it.isNotEmpty() }?.let { line("  " + it.joinToString(", ")) }
            }
            divider()
            columns(text(R.string.printer_total), PriceFormatter.format(content["order_total"] as? Number))
            template.footer?.takeIf { it.isNotBlank() }?.let(::center)
        }.end()

    internal fun text(id: Int) = Utils.getApp().getString(id)
}

/** ESC/POS text: centred and plain lines, two columns, and a cut at the end. */
internal class EscPos(paperSize: Int) {
    private val width = if (paperSize <= 58) 32 else 48
    private val out = StringBuilder("\u001B@")

    fun center(text: String) = out.append("\u001Ba\u0001").append(text).append("\n\u001Ba\u0000")
    fun line(text: String) = out.append(text).append('\n')
    fun divider() = line("-".repeat(width))
    fun columns(left: String, right: String) = line(left.take(width - right.length - 1).padEnd(width - right.length) + right)
    fun end(): ByteArray = out.append("\n\n\n\u001DV\u0001").toString().toByteArray(Charsets.UTF_8)
}
