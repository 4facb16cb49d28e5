package futures

import concurrent.ResultCompleter

/** A future whose result comes from the one [completer] attached to it. */
class ChainedFuture {
    var completer: ResultCompleter? = null
}
