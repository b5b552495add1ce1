package com.fensaren.data.change_schedule.model

/** The shop's current shift. */
class ShiftInfoModel

/** The shift still open. */
class OngoingShiftModel

/** A shift's figures for the handover slip. */
class PrintShiftDetailModel

/** A product sold or refunded during a shift. */
class ProductSkuModel
