/*
 * CloseDialog calls exactly one of these for each button pressed.
 */
package app.dialogs

/**
 * What the level's CloseDialog reports back to its screen.
 */
interface GameCallbacks {
    fun onDialogDismissed()
    fun onExitConfirmed()
    fun onLevelCleared()
    fun onRetry()
}
