package audio

/** Hands an audio error to the dispatcher's listener; [id] 5 is the sink error. */
class EventTask(val dispatcher: SoundRenderer.EventDispatcher, val e: Exception, val id: Int) : Runnable {
    override fun run() {
        dispatcher.listener(e)
    }
}
