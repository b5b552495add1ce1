package com.fensaren.data.printer.model

import com.fensaren.export_db.entity.PrinterEntity

/** The shop's local printers as the backend keeps them. */
data class LocalPrinterModel(val items: List<PrinterEntity>? = null)

class CloudPrinterModel

/** The receipt template of a shop (old form). */
class ReceiptTemplateModel

/** A receipt template, as the printing code lays it out: its header and footer lines. */
data class NewReceiptTemplateModel(
    val header: String? = null,
    val footer: String? = null,
    val show_table: Boolean = true,
)
