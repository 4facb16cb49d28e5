package audio

import android.os.Handler

/** An audio renderer; its [eventDispatcher] tells the listener on the handler's thread. */
class SoundRenderer(val eventDispatcher: EventDispatcher) {
    class EventDispatcher(val handler: Handler?, val listener: (Exception) -> Unit)
}
