/*
 * Concrete session configuration bundling the run profile state and the coroutine-wrapped server.
 * It also holds both initialize capability sets, the IDE client, the debuggee settings, the
 * adapter address and the launcher built for the connection. Requests go through the server
 * adapter rather than the raw proxy, so they run in that adapter's scope and on its dispatcher.
 */
package dev.j_a.ide.dap.client

import dev.j_a.ide.dap.api.DebugAdapterConfiguration
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.api.DebugServerDebuggeeSettings
import dev.j_a.ide.dap.api.DebugServerRunProfileState
import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import dev.j_a.ide.dap.kotlin.services.DebugProtocolServerAdapter
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

class DefaultDebugServerConfiguration<T : IDebugProtocolServer>(
    val state: DebugServerRunProfileState<T>,
    val server: DebugProtocolServerAdapter<T>,
    override val serverCapabilities: Capabilities,
    override val clientCapabilities: InitializeRequestArguments,
    override val ideClient: IdeDebugProtocolClient,
    val debuggeeSettings: DebugServerDebuggeeSettings,
    override val adapterSettings: DebugAdapterConfiguration,
    val launcher: ShutdownAwareLauncher<T>,
) : DebugServerConfiguration<T> {
    /**
     * server.send starts the request as a coroutine and returns a Deferred. Awaiting it suspends
     * the caller until the adapter's future completes and rethrows the future's exception if it
     * fails.
     */
    override suspend fun <R> sendRequest(request: (T) -> CompletableFuture<R>): R = server.send(request).await()
}
