/*
 * Connects to a debug adapter that is already listening on TCP. createServerLauncher opens a
 * socket to the configured host and port. It then builds an lsp4j debug launcher that serves
 * debugClient as the local service and exposes serverType as the remote proxy over the socket's
 * streams. The launcher is wrapped in ShutdownAwareLauncher.
 */
package dev.j_a.ide.dap.api

import com.intellij.execution.runners.ExecutionEnvironment
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.net.Socket
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.debug.DebugLauncher

abstract class SocketDebugServerRunProfileState<T : IDebugProtocolServer>(
    serverSupport: DebugServerSupport,
    environment: ExecutionEnvironment,
    serverType: Class<out T>,
) : DebugServerRunProfileState<T>(serverSupport, environment, serverType) {
    override fun createServerLauncher(
        adapterConfiguration: DebugAdapterConfiguration,
        debugClient: IDebugProtocolClient,
        childSession: Boolean
    ): ShutdownAwareLauncher<T> {
        // The Socket constructor connects immediately and throws if nothing is listening, so the
        // adapter must be up before this call; each call opens a new connection.
        val socket = Socket(adapterConfiguration.host, adapterConfiguration.port)
        return ShutdownAwareLauncher(
            DebugLauncher.Builder<T>()
                .setLocalService(debugClient)
                .setRemoteInterface(serverType)
                .setInput(socket.getInputStream())
                .setOutput(socket.getOutputStream())
                .configureGson(::configureGson)
                .create()
        )
    }
}
