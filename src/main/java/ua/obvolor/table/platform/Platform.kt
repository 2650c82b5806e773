package ua.obvolor.table.platform

/**
 * The kind of device the table runs on.
 */
internal enum class Platform {
    /**
     * Only MOBILE changes behaviour: isMobile compares against it, and every other entry gets the
     * desktop handling.
     */
    DESKTOP,
    MOBILE,
}

/**
 * The platform of this build: the desktop JVM.
 */
internal val platform: Platform = Platform.DESKTOP

/**
 * Whether [platform] is a touch device, where rows react to taps and long presses instead of
 * double clicks and right clicks.
 */
internal fun isMobile(platform: Platform): Boolean = platform == Platform.MOBILE
