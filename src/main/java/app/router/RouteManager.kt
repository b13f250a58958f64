package app.router

import com.bytedance.common.utility.Logger

class RouteManager private constructor() {

    private val routers: HashMap<String, PrefKey> = HashMap()

    companion object {
        val className: String = RouteManager::class.java.name

        // Built eagerly once; the private constructor makes this the only instance.
        val instance: RouteManager = RouteManager()
    }

    /**
     * Registers [router] under its uniform id. If the id was already taken, this throws while debugging is on.
     */
    fun register(router: PrefKey) {
        // put replaces any earlier router with the same id, so outside debug mode the last
        // registration wins silently.
        val oldRouter = routers.put(router.isEnabled(), router)
        if (oldRouter != null && Logger.isDebug()) {
            throw Exception("router $oldRouter has same uniformID ${oldRouter.isEnabled()}")
        }
    }
}
