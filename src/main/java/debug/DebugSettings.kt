package debug

/** Debug-only screens and data: off in this build. */
object DebugSettings {
    const val isLoadingUiEnabled = false

    fun loadData() = Unit
}
