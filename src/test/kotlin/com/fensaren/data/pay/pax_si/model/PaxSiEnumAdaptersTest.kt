/*
 * Checks through a plain Gson that PosEntryMode is written as a number and Language as a name
 * string, that both read back to the same constants, and that an unknown number reads as null.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaxSiEnumAdaptersTest {
    private class Result(val entry: PosEntryMode?, val language: Language?)

    private val gson = Gson()

    @Test
    fun enumsAreWrittenAsTheirCodesAndReadBack() {
        val json = gson.toJson(Result(PosEntryMode.EMV_CONTACT, Language.HEBREW))
        assertEquals("""{"entry":40,"language":"Hebrew"}""", json)
        val back = gson.fromJson(json, Result::class.java)
        assertEquals(PosEntryMode.EMV_CONTACT, back.entry)
        assertEquals(Language.HEBREW, back.language)
    }

    @Test
    fun unknownCodeReadsAsNull() {
        // 99 matches no entry mode, so entry comes back null rather than failing the parse.
        assertNull(gson.fromJson("""{"entry":99}""", Result::class.java).entry)
    }
}
