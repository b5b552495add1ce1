package com.fensaren.data.printer.model

/** The shop's printer settings kept by the backend. */
class LocalPrinterModel

class CloudPrinterModel

/** The receipt template of a shop (old form). */
class ReceiptTemplateModel

/** A receipt template, as the printing code lays it out. */
class NewReceiptTemplateModel
