package app.player2

/**
 * Playback state of VoicePlayerViewModel
 */
enum class PlayerState {
    IDLE,
    PLAYING,
    ERROR,
    DISPOSE
}
