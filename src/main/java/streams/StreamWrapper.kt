/*
 * Wraps a PipeStream in another input stream, or returns null.
 */
package streams

import http.DataStream

import pipe.PipeStream

interface StreamWrapper {
    fun wrap(query: PipeStream): DataStream?
}
