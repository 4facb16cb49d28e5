/*
 * Gives OkHttp's Call type the name NetworkCall in this code.
 */
package network

typealias NetworkCall = okhttp3.Call
