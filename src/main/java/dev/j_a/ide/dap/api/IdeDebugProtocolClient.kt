/*
 * IDE-side debug client. init stores the debug process and the session configuration. initialized
 * completes a one-shot deferred, so later calls change nothing, and waitForInitialized suspends
 * until it completes or returns at once if it already has.
 */
package dev.j_a.ide.dap.api

import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import kotlinx.coroutines.CompletableDeferred

open class IdeDebugProtocolClient {
    private val initializedEvent = CompletableDeferred<Unit>()
    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if they are read before init
     * runs.
     */
    lateinit var debugProcess: XDebugProtocolProcess
    lateinit var configuration: DebugServerConfiguration<*>

    fun initialized() {
        initializedEvent.complete(Unit)
    }

    suspend fun waitForInitialized() = initializedEvent.await()

    fun init(debugProcess: XDebugProtocolProcess, configuration: DebugServerConfiguration<*>) {
        this.debugProcess = debugProcess
        this.configuration = configuration
    }
}
