package pipe

import http.DataStream

import java.io.FilterInputStream

import streams.StreamContext

/** Reads through its [upstream]; [kind] tells the pipe's role, [context] what it is read for. */
class PipeStream(val kind: Int, val upstream: DataStream, val context: StreamContext?) : FilterInputStream(upstream)
