package theme

import androidx.compose.ui.graphics.Color

// Plain palette: dark text on light surfaces, one blue accent, and a colour per state
// (green done, amber pending or warning, red late or new, grey neutral).
val PrimaryColor = Color(0xFF1565C0)
val TextPrimary = Color(0xFF212121)
val TextSecondary = Color(0xFF616161)
val TextHintColor = Color(0xFF757575)
val TextHighlight = PrimaryColor
val TextWarning = Color(0xFFB45309)
val TextPrimaryColor = TextPrimary
val SurfaceColor = Color.White
val PageBackground = Color(0xFFF5F5F5)
val PageBackgroundColor = PageBackground
val BackgroundSecondary = Color(0xFFF7F9FC)
val BackgroundTertiary = Color(0xFFF2F2F2)
val ActionBackground = PrimaryColor
val SuccessColor = Color(0xFF2E7D32)
val DangerColor = Color(0xFFC62828)
val DividerColor = Color(0xFFE0E0E0)
val BorderColor = Color(0xFFBDBDBD)
val ScrimColor = Color(0x80000000)
