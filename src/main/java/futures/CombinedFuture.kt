package futures

import concurrent.ResultCompleter

/** A future of a list, completed by the one [completer] attached to it. */
class CombinedFuture {
    var completer: ResultCompleter? = null
}
