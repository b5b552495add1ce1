package com.fensaren.data.pay.pax_si.repository

/** The PAX SI terminal's data; the checkout keeps one while it pays on that terminal. */
class PaxSiRepository
