/*
 * Gives java.io.InputStream the name DataStream for the stream code.
 */
package http

typealias DataStream = java.io.InputStream
