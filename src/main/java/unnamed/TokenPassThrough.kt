/*
 * Identity step for Boolean streams; it holds no state, so one shared companion instance serves
 * every caller.
 */
package unnamed

import io.reactivex.functions.Function

/** Passes the registration result on unchanged. */
class TokenPassThrough : Function<Boolean, Boolean> {
    override fun apply(registered: Boolean) = registered

    companion object {
        val instance = TokenPassThrough()
    }
}
