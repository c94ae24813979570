/*
 * Tests a failure for one errno. A null failure, a failure that isn't a ResponseErrorException, or
 * a missing error gives false; errno 1020 matches PAYMENT_METHOD_USED_IN_FUTURE_RIDE.
 */
package com.zalretro.passenger.data.error

import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException

object ErrorUtils {

    /**
     * Whether the failure is a server reply with that error number.
     */
    fun containsError(e: NetworkException?, code: ErrorCode): Boolean =
            (e as? ResponseErrorException)?.error?.errno == code.code
}
