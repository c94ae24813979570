/*
 * Describes a POST on passenger carrying the fields to change. When profilePicture is set,
 * multipartParts switches the request to a two-part form. onSuccess also receives the request
 * instance itself.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.zalretro.common.model.Request
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequest
import com.zalretro.passenger.data.model.FileUpload

/**
 * Updates the changed fields of the signed-in passenger; with a picture it goes as a multipart form
 * whose `data` part holds the fields and whose `profile_picture` part holds the file.
 */
class UpdateProfileRequest(
        context: Context?,
        parameters: Parameters,
        private val listener: Listener?
) : BaseRequest<UpdateProfileRequest.Parameters, UpdateProfileRequest.ResponseData>(context, parameters) {

    override val method = "POST"
    override val path = "passenger"
    override val responseType = ResponseData::class.java

    override val multipartParts: Map<String, Any>?
        get() = requestParameters.profilePicture?.let { mapOf("data" to requestParameters, "profile_picture" to it.file) }

    override fun deliverSuccess(data: ResponseData?) {
        // The request passes itself as the first argument, so one listener can tell several update
        // requests apart.
        listener?.onSuccess(this, data)
    }

    override fun deliverFailure(ex: NetworkException): Boolean = listener?.onFailure(ex) ?: false

    /** Only the non-null fields are sent. */
    class Parameters {
        var gender: Request.Gender? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        /**
         * Transient marks the backing field, so a serializer that skips transient fields leaves
         * the picture out of the data part and it travels only as profile_picture.
         */
        @Transient
        var profilePicture: FileUpload? = null
        var password: UpdatePassword? = null
    }

    class UpdatePassword(val oldPassword: String, val newPassword: String, val confirmed: Boolean)

    class ResponseData

    interface Listener {
        fun onSuccess(request: UpdateProfileRequest, data: ResponseData?)
        fun onFailure(e: NetworkException?): Boolean = false
    }
}
