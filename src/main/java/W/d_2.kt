package W

import com.google.android.gms.tasks.OnSuccessListener

/** Task success listener; [id] 21 hands the result to [fn]. */
class d_2(val fn: (Any?) -> Any?, val id: Int) : OnSuccessListener {
    override fun onSuccess(result: Any?) {
        fn(result)
    }
}
