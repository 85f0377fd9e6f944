/*
 * Describes one debug adapter session: where the adapter listens, the capabilities each side sent
 * at initialize, and the IDE client. sendRequest runs a call against the typed server and suspends
 * until its future completes.
 */
package dev.j_a.ide.dap.api

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

interface DebugServerConfiguration<T : IDebugProtocolServer> {
    val adapterSettings: DebugAdapterConfiguration
    val clientCapabilities: InitializeRequestArguments
    val serverCapabilities: Capabilities
    val ideClient: IdeDebugProtocolClient
    suspend fun <R> sendRequest(request: (T) -> CompletableFuture<R>): R
}
