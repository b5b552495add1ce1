/*
 * Gson adapters of the PAX SI enums: each enum is written as its code and read back from it; a
 * code that no constant holds reads as null.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Maps an enum to its code with [code], and back again by scanning [constants]; each subclass
 * fixes the enum and the code property it uses.
 */
open class PaxSiEnumAdapter<E : Enum<E>, C : Any>(
    private val constants: Array<E>,
    private val code: (E) -> C,
) : TypeAdapter<E>() {
    override fun write(out: JsonWriter, value: E?) {
        // A null enum is written as JSON null; numeric codes are written as numbers, and other
        // codes, such as the Language code, as strings.
        when (val c = value?.let(code)) {
            null -> out.nullValue()
            is Number -> out.value(c)
            else -> out.value(c.toString())
        }
    }

    override fun read(reader: JsonReader): E? {
        // The JSON null is consumed before returning, so the reader moves past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // nextString also accepts a JSON number and returns its text, so codes written as numbers
        // read back here.
        val raw = reader.nextString()
        // Codes are matched as text: code 3 matches "3", but "03" or "3.0" finds nothing and gives
        // null; with duplicate codes the first constant wins.
        return constants.firstOrNull { code(it).toString() == raw }
    }
}

class AcquirerAdapter : PaxSiEnumAdapter<Acquirer, Int>(Acquirer.values(), { it.value })
class BrandAdapter : PaxSiEnumAdapter<Brand, Int>(Brand.values(), { it.value })
class CNPTransactionTypeAdapter : PaxSiEnumAdapter<CNPTransactionType, Int>(CNPTransactionType.values(), { it.value })
class CreditTermsAdapter : PaxSiEnumAdapter<CreditTerms, Int>(CreditTerms.values(), { it.value })
class DeviceStateAdapter : PaxSiEnumAdapter<DeviceState, Int>(DeviceState.values(), { it.id })
class EMVTransTypeAdapter : PaxSiEnumAdapter<EMVTransType, Int>(EMVTransType.values(), { it.value })
class IssuerAdapter : PaxSiEnumAdapter<Issuer, Int>(Issuer.values(), { it.value })
class LanguageAdapter : PaxSiEnumAdapter<Language, String>(Language.values(), { it.code })
class PaymentsLinkAdapter : PaxSiEnumAdapter<PaymentsLink, Int>(PaymentsLink.values(), { it.value })
class PosEntryModeAdapter : PaxSiEnumAdapter<PosEntryMode, Int>(PosEntryMode.values(), { it.value })
