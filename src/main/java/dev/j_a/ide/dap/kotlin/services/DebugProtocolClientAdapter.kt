/*
 * Bridges lsp4j client callbacks to an IdeDebugProtocolClient. Each handled event is relaunched as
 * a coroutine on the given dispatcher, so the lsp4j thread that delivers it returns at once.
 */
package dev.j_a.ide.dap.kotlin.services

import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient

class DebugProtocolClientAdapter<C : IdeDebugProtocolClient>(
    val delegate: C,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) : IDebugProtocolClient {
    override fun initialized() {
        scope.launch(dispatcher) { delegate.initialized() }
    }
}
