/*
 * Mapping step of the registration stream: it logs the response code at info level and passes on
 * only response.isSuccess(), so later stages see a plain Boolean.
 */
package unnamed

import com.rallator.trotpick.network.ApiResponse
import io.reactivex.functions.Function

/** Push token registration answer -> whether the back end took it. */
class TokenMapper(checker: StartupChecker) : Function<ApiResponse, Boolean> {
    override fun apply(response: ApiResponse): Boolean {
        AppLogger.instance.info("registerPushToken code=${response.code}")
        return response.isSuccess()
    }
}
