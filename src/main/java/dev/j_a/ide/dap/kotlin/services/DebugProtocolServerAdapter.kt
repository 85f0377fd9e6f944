/*
 * Wraps a typed lsp4j debug server so each request runs as a coroutine in a given scope and on a
 * given dispatcher. send hands back a Deferred. initialize waits for the adapter's capabilities,
 * while launch and attach return the Deferred unawaited.
 */
package dev.j_a.ide.dap.kotlin.services

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

class DebugProtocolServerAdapter<T : IDebugProtocolServer>(
    val server: T,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) {
    /**
     * The request lambda itself runs on the dispatcher; awaiting the Deferred rethrows a failed
     * future's exception.
     */
    fun <R> send(request: (T) -> CompletableFuture<R>) = scope.async(dispatcher) { request(server).await() }

    suspend fun initialize(args: InitializeRequestArguments) = send { it.initialize(args) }.await()

    /** Only sends: adapters such as debugpy answer launch and attach after configurationDone. */
    fun launch(args: Map<String, Any>) = send { it.launch(args) }

    /**
     * Like launch, this only sends and leaves awaiting the reply to the caller.
     */
    fun attach(args: Map<String, Any>) = send { it.attach(args) }
}
