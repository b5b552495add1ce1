/*
 * Maps colour roles onto the palette in Color.kt, both as properties and as getter functions, so
 * either form can be used.
 */
package theme

import androidx.compose.ui.graphics.Color

/** The app's colours by role; the order states each have their own colour. */
object AppColors {
    val accent = PrimaryColor
    val textPrimary = TextPrimary
    val textSecondary = TextSecondary
    val warning = TextWarning
    val statusSuccess = SuccessColor
    /**
     * Done statuses share the accent colour, and pending shares the warning colour.
     */
    val statusDone = PrimaryColor
    val statusPending = TextWarning
    val statusDefault = TextSecondary

    fun accent() = accent
    fun textPrimary() = textPrimary
    fun textSecondary() = textSecondary
    fun warning() = warning
    fun primaryText() = TextPrimary
    fun secondaryText() = TextSecondary
    fun title() = TextPrimary
    fun background() = PageBackground
    fun groupedBackground() = PageBackground
    fun tabBackground() = BackgroundTertiary
    /**
     * lightGray and shadow are the only colours built here rather than taken from the palette.
     */
    fun lightGray() = Color(0xFFEEEEEE)
    fun border() = BorderColor
    fun divider() = DividerColor
    fun scrim() = ScrimColor
    fun shadow() = Color(0x33000000)
    fun newBadge() = DangerColor
    fun tag() = PrimaryColor
    fun toConfirm() = TextWarning
}

/** Colours of the table pages. */
object PhoneColors {
    /**
     * PhoneColors gives part of the same palette under other names.
     */
    fun textPrimary() = TextPrimary
    fun themeColor() = PrimaryColor
    fun separator() = DividerColor
    fun mask() = ScrimColor
}
