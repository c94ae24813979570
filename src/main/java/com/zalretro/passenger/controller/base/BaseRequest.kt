/*
 * Sends one JSON request to the server and hands the outcome to a subclass. send runs exchange on
 * a shared background thread. exchange opens an HttpURLConnection to the base URL plus the
 * subclass's path, writes a JSON or multipart body, and either parses the reply into responseType
 * or throws a NetworkException. The outcome is posted to the main thread. There deliver passes it
 * to deliverSuccess or deliverFailure, and it shows an error dialog for any failure nobody
 * handled.
 */
package com.zalretro.passenger.controller.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParseException
import com.zalretro.common.util.ConnectivityHelper
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.connection.ConnectionSettings
import com.zalretro.passenger.data.error.ErrorCode
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.notifier.NoInternetFragment
import com.zalretro.passenger.util.DialogHelper
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * One JSON exchange with the server: sent off the main thread, answered on the main thread. A failure
 * the listener does not handle shows the standard error dialog.
 */
abstract class BaseRequest<P, D>(context: Context?, val requestParameters: P) {

    /**
     * The context is held weakly so a queued request does not keep a screen alive. Once the
     * context is collected, the dialog and the no-internet notice are skipped.
     */
    private val contextReference = WeakReference(context)

    /** The HTTP method. */
    protected abstract val method: String

    /** The path under the base URL, with its query. */
    protected abstract val path: String

    protected abstract val responseType: Class<D>

    /** What goes as the JSON body; null sends none. */
    protected open val body: Any?
        get() = if (method == "GET" || method == "DELETE") null else requestParameters

    /**
     * Parts of a multipart form to send instead of the JSON body: a File goes as a file part, any
     * other value as JSON. Null sends the JSON body.
     */
    protected open val multipartParts: Map<String, Any>?
        get() = null

    protected abstract fun deliverSuccess(data: D?)

    /**
     * @return true when the listener handled the failure.
     */
    protected abstract fun deliverFailure(ex: NetworkException): Boolean

    /**
     * Asked before the error dialog shows; false suppresses it.
     */
    protected open fun beforeExceptionDialogShown(error: ErrorCode): Boolean = true

    fun send() {
        // Only NetworkException becomes a result here, and exchange turns IOException and
        // JsonParseException into one first.
        executor.execute {
            val result: Any? = try {
                exchange()
            } catch (e: NetworkException) {
                e
            }
            // Success data and the exception cross to the main thread as one value, and a null
            // body counts as success.
            mainHandler.post { deliver(result) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliver(result: Any?) {
        if (result !is NetworkException) {
            deliverSuccess(result as D?)
            return
        }
        // A timeout while offline opens the no-internet screen. The listener still hears of the
        // failure, but its answer is ignored and no dialog follows.
        if (result is RequestTimeoutException && showNoInternet()) {
            deliverFailure(result)
            return
        }
        // A true answer from the listener ends handling here, with no dialog.
        if (deliverFailure(result)) return
        // Only server errors carry an errno. It maps to the first ErrorCode with that code, and an
        // unknown errno gives null, which skips the beforeExceptionDialogShown check.
        val code = (result as? ResponseErrorException)?.error?.errno
                ?.let { errno -> ErrorCode.values().firstOrNull { it.code == errno } }
        if (code != null && !beforeExceptionDialogShown(code)) return
        val context = contextReference.get() ?: return
        // A non-Activity context is passed as null, and the message falls back to the generic
        // error text.
        DialogHelper.show(context as? Activity, title = context.getString(R.string.dialog_error_title),
                message = result.message ?: context.getString(R.string.generic_error))
    }

    /**
     * Shows the no-internet notice over the requesting screen when the device is offline.
     */
    private fun showNoInternet(): Boolean {
        val activity = contextReference.get() as? Activity ?: return false
        if (ConnectivityHelper.isConnected(activity)) return false
        NotifierUserActivity.start(activity, NoInternetFragment::class.java)
        return true
    }

    private fun exchange(): D? {
        val gson = SplytApplication.jsonSerializer()
        try {
            // Leading slashes are trimmed, so a base URL ending in a slash and a path of /user
            // meet with one slash.
            val connection = URL(ConnectionSettings.baseUrl + path.trimStart('/')).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")
            PassengerStore.token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            // Multipart parts, when given, replace the JSON body, and with neither nothing is
            // written.
            multipartParts?.let { writeMultipart(connection, it) } ?: body?.let {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { out -> out.write(gson.toJson(it).toByteArray()) }
            }
            val status = connection.responseCode
            // Non-2xx replies are read from errorStream, which may be null, and a missing stream
            // reads as empty text.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (status !in 200..299) {
                // A blank error body still throws, only with null error data.
                val error = if (text.isBlank()) null else gson.fromJson(text, ErrorReply::class.java)
                throw ResponseErrorException(error?.let { ResponseErrorException.ErrorBody(it.errno, it.description, it.i18n) },
                        error?.prebookError)
            }
            return if (text.isBlank()) null else gson.fromJson(text, responseType)
        } catch (e: IOException) {
            // Every IOException, such as a refused connection or a read failure, is reported as a
            // timeout.
            throw RequestTimeoutException(e.message, e)
        } catch (e: JsonParseException) {
            // Malformed JSON in a success reply or an error reply becomes a plain
            // NetworkException.
            throw NetworkException(e.message, e)
        }
    }

    private fun writeMultipart(connection: HttpURLConnection, parts: Map<String, Any>) {
        // The boundary must not appear inside a part, and the nanosecond clock makes it differ
        // between requests.
        val boundary = "part-" + System.nanoTime()
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        connection.outputStream.use { out ->
            parts.forEach { (name, value) ->
                val file = value as? File
                val disposition = "form-data; name=\"$name\"" + (file?.let { "; filename=\"${it.name}\"" } ?: "")
                val type = if (file != null) "application/octet-stream" else "application/json"
                out.write("--$boundary\r\nContent-Disposition: $disposition\r\nContent-Type: $type\r\n\r\n".toByteArray())
                out.write(file?.readBytes() ?: SplytApplication.jsonSerializer().toJson(value).toByteArray())
                out.write("\r\n".toByteArray())
            }
            out.write("--$boundary--\r\n".toByteArray())
        }
    }

    private class ErrorReply {
        var errno: Int? = null
        var description: String? = null
        var i18n: ResponseErrorException.I18n? = null
        var prebookError: ResponseErrorException.PrebookError? = null
    }

    companion object {
        /**
         * The timeout applies separately to connecting and to reading, so each stage may wait up
         * to 15 seconds.
         */
        private const val TIMEOUT_MS = 15000
        /** Requests go out one at a time, in the order they are sent: a reload sent after a change sees it. */
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "request").apply { isDaemon = true } }
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
