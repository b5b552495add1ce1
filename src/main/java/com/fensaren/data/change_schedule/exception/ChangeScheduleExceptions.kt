package com.fensaren.data.change_schedule.exception

/** A shift is already open (code 28002). */
class ChangeScheduleHadCurrentShiftException : Exception()

/** The shop has the shift feature turned off (code 28004). */
class ChangeScheduleShiftFeatureIsCloseException : Exception()
