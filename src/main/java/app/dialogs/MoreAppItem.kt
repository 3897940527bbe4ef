/*
 * Fields start empty or false; the more-apps grid reads all four.
 */
package app.dialogs

/**
 * One app of the more-apps grid. img is an asset path when isOffline, else an image address.
 */
class MoreAppItem {
    var img = ""
    var title = ""
    var playStore = ""
    var isOffline = false
}
