/*
 * Gives OkHttp's Response type the name HttpResult in this code.
 */
package http

typealias HttpResult = okhttp3.Response
