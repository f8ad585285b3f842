/*
 * Shares captors between modules by counting the origins that want each captor id. start adds an
 * origin and starts the captor; stop removes the origin and shuts the captor down once no origin
 * is left; force works only for an origin that has started the captor.
 */
package com.instabug.commons.snapshot

/** Runs one captor per id while any module (origin) that started it still wants it. */
class CaptorsRegistry {
    private val captors = HashMap<Int, Captor>()
    private val origins = HashMap<Int, MutableSet<Int>>()

    @Synchronized
    fun start(originId: Int, factory: () -> Captor) {
        val created = factory()
        // When a captor with that id is already registered, the new one from the factory is
        // dropped and the registered one is kept.
        val captor = captors.getOrPut(created.id) { created }
        origins.getOrPut(captor.id) { HashSet() }.add(originId)
        captor.start()
    }

    @Synchronized
    fun stop(originId: Int, captorId: Int) {
        val wanting = origins[captorId] ?: return
        wanting.remove(originId)
        if (wanting.isEmpty()) {
            origins.remove(captorId)
            captors.remove(captorId)?.shutdown()
        }
    }

    @Synchronized
    fun force(originId: Int, captorId: Int) {
        if (origins[captorId]?.contains(originId) == true) captors[captorId]?.force()
    }
}
