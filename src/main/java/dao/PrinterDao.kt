/*
 * Stores every printer, for all shops, as one JSON array under the key "printers" in a private
 * preferences file, and filters it in memory by shop, type, id or sn. Every read decodes the JSON
 * anew. Every write reads the whole list, builds a changed copy and writes it back with apply(),
 * which commits to disk asynchronously.
 */
package dao

import android.content.Context
import com.fensaren.export_db.entity.PrinterEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The printers set up on this phone, kept as JSON in the app's preferences. */
@Singleton
class PrinterDao @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("printers", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Decodes "[]", an empty list, when nothing has been stored yet.
     */
    private fun all(): List<PrinterEntity> =
        gson.fromJson(prefs.getString("printers", "[]"), object : TypeToken<List<PrinterEntity>>() {}.type)

    private fun save(printers: List<PrinterEntity>) {
        prefs.edit().putString("printers", gson.toJson(printers)).apply()
    }

    suspend fun getPrinters(shopId: String): List<PrinterEntity> = all().filter { it.shop_id == shopId }

    suspend fun getPrintersByType(shopId: String, type: String): List<PrinterEntity> =
        getPrinters(shopId).filter { it.type == type }

    /**
     * first throws NoSuchElementException when no printer has this id; getPrinterBySn below
     * behaves the same way for an unknown sn.
     */
    suspend fun getPrinterById(id: Int): PrinterEntity = all().first { it.id == id }

    suspend fun getPrinterBySn(shopId: String, sn: String): PrinterEntity =
        getPrinters(shopId).first { it.sn == sn }

    /** Adds the printer (a new one, id 0, gets the next id) or replaces the one with its id. */
    suspend fun savePrinter(printer: PrinterEntity): PrinterEntity {
        val printers = all()
        // A new id is one more than the highest stored id across all shops: with ids 2 and 5
        // stored, a new printer gets 6; with no printers, it gets 1.
        val saved = if (printer.id == 0) printer.copy(id = (printers.maxOfOrNull { it.id } ?: 0) + 1) else printer
        // Dropping any entry with the same id first keeps ids unique. The saved printer ends up
        // last in the list.
        save(printers.filterNot { it.id == saved.id } + saved)
        return saved
    }

    /**
     * Replaces only this shop's printers; other shops' entries stay.
     */
    suspend fun replacePrinters(shopId: String, printers: List<PrinterEntity>) =
        save(all().filterNot { it.shop_id == shopId } + printers)

    /**
     * Removes the first entry equal to printer in every field, so a copy that differs in any field
     * removes nothing.
     */
    suspend fun deletePrinterEntity(printer: PrinterEntity) = save(all() - printer)

    suspend fun deletePrinterById(printerId: Int) = save(all().filterNot { it.id == printerId })

    suspend fun deletePrinter(shopId: String, sn: String) =
        save(all().filterNot { it.shop_id == shopId && it.sn == sn })
}
