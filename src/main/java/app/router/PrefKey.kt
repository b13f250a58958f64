package app.router

/**
 * A route that RouteManager registers; isEnabled() returns the route's uniform id (the name of the
 * screen it opens).
 */
interface PrefKey {
    /**
     * The result is a String; treat it as the route's id, not as a flag.
     */
    fun isEnabled(): String
}
