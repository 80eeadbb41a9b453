/*
 * Entry names are stored as strings. Renaming an entry therefore loses saved choices, which
 * ShizukuManager then treats as Generic.
 */
package com.dortedex.smartisland.util

/**
 * Device families whose autostart and background-kill rules differ; the System tab saves one by name.
 */
enum class OemDeviceType(val label: String) {
    Generic("通用 Android"),
    Xiaomi("小米 / Redmi"),
    Huawei("华为 / 荣耀"),
    Oppo("OPPO / 一加 / realme"),
    Vivo("vivo / iQOO"),
    Samsung("三星"),
}
