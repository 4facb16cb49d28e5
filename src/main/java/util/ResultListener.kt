package util

import com.google.android.gms.tasks.OnSuccessListener

/** Task success listener; [id] 21 hands the result to [fn]. */
class ResultListener(val fn: (Any?) -> Any?, val id: Int) : OnSuccessListener {
    override fun onSuccess(result: Any?) {
        fn(result)
    }
}
