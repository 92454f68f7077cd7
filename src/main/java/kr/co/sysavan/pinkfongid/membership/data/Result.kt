package kr.co.sysavan.pinkfongid.membership.data

/**
 * Outcome of a membership call. A Success may still carry the error of a failed refresh when it
 * was served from the cache.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T, val error: State? = null) : Result<T>()

    data class Error(val error: State) : Result<Nothing>()

    inline fun onSuccess(action: (T) -> Unit): Result<T> {
        if (this is Success) action(data)
        return this
    }

    companion object {
        fun <T> success(data: T, error: State? = null): Success<T> = Success(data, error)
    }
}
