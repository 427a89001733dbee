package com.kakao.adfit.theme

/**
 * Theme-aware value holder. A theme without its own value falls back to
 * the value of the "default" theme.
 */
sealed class ThemeValues<T : Any>(themeName: String, value: T?) {
    private val values = mutableMapOf<String, T?>().apply {
        put(themeName, value)
    }

    fun getThemeValue(themeName: String): T? {
        // The default theme never falls back.
        if (themeName == "default") {
            return values["default"]
        }

        // A stored null also falls back: after setThemeValue("dark", null), getThemeValue("dark")
        // returns the default value.
        return values[themeName] ?: values["default"]
    }

    fun setThemeValue(themeName: String, value: T?) {
        values[themeName] = value
    }

    companion object
}
