/*
 * Lists named color constants, visible only inside this module, each holding one packed Int value.
 */
package ua.obvolor.table.format.component

internal enum class ColorPalette(val value: Int) {
    /**
     * A hex literal above Int.MAX_VALUE is a Long, so toInt() keeps its low 32 bits and yields a
     * negative Int.
     */
    DEEP_BLUE(0xFF1E3A8A.toInt()),
    SKY_BLUE(0xFF3B82F6.toInt()),
    EMERALD_GREEN(0xFF10B981.toInt()),
    LIME_GREEN(0xFF84CC16.toInt()),
    SUNSET_ORANGE(0xFFF97316.toInt()),
    CHERRY_RED(0xFFDC2626.toInt()),
    PURPLE_HAZE(0xFF9333EA.toInt()),
    ROSE_PINK(0xFFEC4899.toInt()),
    STEEL_GRAY(0xFF64748B.toInt()),
    GOLDEN_AMBER(0xFFF59E0B.toInt())
}
