/*
 * Nested holders of a location-settings answer, where a Response with null flags is answered as no
 * usable setting.
 */
package auth

/** The answer of a location-settings request. */
class Envelope(val response: Response)

class Response(val flags: Flags?)

/** Whether the primary or the secondary location setting is usable. */
class Flags(val primary: Boolean, val secondary: Boolean)
