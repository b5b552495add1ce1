/*
 * Builds a payment channel's display name from its channel, sub-channel and payment form, joined
 * with a middle dot.
 */
package helper

/** A payment's channel as the tips and receipts name it: "Stripe", "Ady · Card". */
object PayChannelFormatter {
    fun formatPayChannel(paymentChannel: String?, subChannel: String?, paymentForm: String?): String {
        val channel = paymentChannel.orEmpty()
        val name = when (channel) {
            "ghl", "rm", "ady" -> channel.uppercase()
            "ipos_pays" -> "Dejavoo"
            "pax_store", "payments_hub", "pax_si" -> "PAX"
            else -> channel.replaceFirstChar { it.uppercase() }
        }
        // The form wins over the sub-channel, and either is dropped when blank or equal to the
        // channel, so ("ady", "card", null) gives "ADY · card".
        val form = paymentForm?.takeIf { it.isNotBlank() && !it.equals(channel, true) }
            ?: subChannel?.takeIf { it.isNotBlank() && it != channel }
        return listOfNotNull(name, form).joinToString(" · ")
    }
}
