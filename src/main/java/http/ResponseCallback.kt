/*
 * Gives OkHttp's Callback interface the name ResponseCallback in this code.
 */
package http

typealias ResponseCallback = okhttp3.Callback
