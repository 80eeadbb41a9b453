/*
 * Kinds of island entry; islandModeOf picks one for each posted notification by a fixed order of
 * checks.
 */
package com.dortedex.smartisland.model

/** What an island entry shows; each mode has its own expanded view. */
enum class IslandMode {
    Battery,
    IncomingCall,
    Notification,
    Music,
    LiveActivity,
    Navigation,
    DownloadUpload,
    Hotspot,
    Bluetooth,
    Flashlight,
    ScreenRecording,
    Timer,
    Stopwatch,
    Empty,
}
