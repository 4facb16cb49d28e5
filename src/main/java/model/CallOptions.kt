/*
 * Per-call options; hasVideo chooses between a video and an audio telecom call.
 */
package model

data class CallOptions(val hasVideo: Boolean)
