/*
 * Prints the stack trace of a stream error for kinds 0 and 1 and throws NullPointerException for
 * any other kind. T must be a Throwable, or the cast throws.
 */
package com.rallator.trotpick.service

import io.reactivex.functions.Consumer

class ErrorHandler<T>(private val kind: Int) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        when (kind) {
            0 -> (t as Throwable).printStackTrace()
            1 -> (t as Throwable).printStackTrace()
            else -> throw NullPointerException()
        }
    }

    companion object {
        val printingErrorHandler: ErrorHandler<Throwable> = ErrorHandler(0)
        val printingErrorHandlerLogged: ErrorHandler<Throwable> = ErrorHandler(1)
    }
}
