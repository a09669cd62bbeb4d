/*
 * Channel types: an error sent back as code, message and details, a holder for a Result callback,
 * and an identified instance with the Api serving it.
 */
package webview

/** An error answer of the Flutter side: its [code], [errorMessage] and [details]. */
class PigeonError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)

class Holder(val callback: (Result<Unit>) -> Unit)

/** An instance known to both sides by its [identifier], and the [api] that serves it. */
class Registrar(val identifier: Long, val api: Api)

class ApiBinding(val owner: Registrar)

interface Api {
    fun handle(identifier: Long, reply: ReplyWrapper)
}

class ReplyWrapper(binding: ApiBinding)
