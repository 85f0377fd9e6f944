/*
 * Defines the base run-profile state that starts a Debug Adapter Protocol server and connects the
 * IDE-side client to it, instead of running anything through the platform's execute path.
 * Subclasses supply how the adapter is started and how its launcher is built. startDebuggee builds
 * a lifecycle scope, a client adapter, the launcher and a server adapter, then runs initialize,
 * launch or attach, and waits for the initialized event. startNewSession reuses that path for
 * child sessions and hands the result to the debug process.
 */
package dev.j_a.ide.dap.api

import com.google.gson.GsonBuilder
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.platform.util.coroutines.childScope
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.client.DefaultDebugServerConfiguration
import dev.j_a.ide.dap.kotlin.services.DebugProtocolClientAdapter
import dev.j_a.ide.dap.kotlin.services.DebugProtocolServerAdapter
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import dev.j_a.ide.lsp4j.jsonrpc.ShutdownAwareLauncher
import java.util.concurrent.Future
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

sealed class DebugServerRunProfileState<T : IDebugProtocolServer>(
    val serverSupport: DebugServerSupport,
    val environment: ExecutionEnvironment,
    val serverType: Class<out T>,
) : RunProfileState {
    abstract suspend fun startDebugAdapter(): DebugAdapterConfiguration
    /**
     * childSession is false for the first session and true when called through startNewSession.
     */
    protected abstract fun createServerLauncher(
        adapterConfiguration: DebugAdapterConfiguration,
        debugClient: IDebugProtocolClient,
        childSession: Boolean
    ): ShutdownAwareLauncher<T>

    open fun createLanguageClient(
        lifecycleScope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
        ideClientFactory: () -> IdeDebugProtocolClient
    ): DebugProtocolClientAdapter<out IdeDebugProtocolClient> {
        // By default this wraps the client produced by the factory; override it to return a
        // different adapter type.
        return DebugProtocolClientAdapter(ideClientFactory(), lifecycleScope, dispatcher)
    }

    open suspend fun startDebuggee(
        adapterConfiguration: DebugAdapterConfiguration,
        debuggeeConfiguration: DebugServerDebuggeeSettings,
        initializeParameters: InitializeRequestArguments,
        ideClientFactory: () -> IdeDebugProtocolClient,
        childSession: Boolean
    ): DebugServerConfiguration<T> {
        val project = environment.project
        // This single IO dispatcher is shared by the scope, the client adapter and the server
        // adapter.
        val coroutineDispatcher = Dispatchers.IO

        // As a child of the project lifecycle scope, this scope is cancelled with it, and it is
        // also cancelled explicitly if startup fails.
        val lifecycleScope =
            LifecycleService.projectScope(project).childScope("DAP scope for ${serverSupport.id}", coroutineDispatcher)
        val languageClient = createLanguageClient(lifecycleScope, coroutineDispatcher, ideClientFactory)
        // The wrapped client is kept so the code can wait for its initialized event and return it
        // as the session's IDE client.
        val underlyingClient = languageClient.delegate
        val launcher = createServerLauncher(adapterConfiguration, languageClient, childSession)

        lateinit var listening: Future<*>
        // Listening starts before the server adapter is built, so replies to the initialize
        // request can be read.
        val server = withContext(coroutineDispatcher) {
            listening = launcher.startListening()
            DebugProtocolServerAdapter(launcher.remoteProxy, lifecycleScope, coroutineDispatcher)
        }

        try {
            // initialize must answer within 30 seconds; otherwise the timeout exception reaches
            // the catch block and triggers cleanup.
            val capabilities = withTimeout(30.seconds) { server.initialize(initializeParameters) }

            // launch or attach follows initialize, and only then does the code wait up to 15
            // seconds for the adapter's initialized event.
            when (debuggeeConfiguration.type) {
                DebugServerLaunchType.Launch -> server.launch(debuggeeConfiguration.parameters)
                DebugServerLaunchType.Attach -> server.attach(debuggeeConfiguration.parameters)
            }

            withTimeout(15.seconds) { underlyingClient.waitForInitialized() }

            return DefaultDebugServerConfiguration(
                this,
                server,
                capabilities,
                initializeParameters,
                underlyingClient,
                debuggeeConfiguration,
                adapterConfiguration,
                launcher
            )
        } catch (e: Throwable) {
            // On any failure, the listener future and the scope are cancelled so no reader or
            // coroutines outlive the failed start, then the error is rethrown.
            listening.cancel(true)
            lifecycleScope.cancel()
            throw e
        }
    }

    open suspend fun startNewSession(
        configuration: DebugServerConfiguration<*>,
        ideClientFactory: () -> IdeDebugProtocolClient,
        debugProcess: XDebugProtocolProcess,
        debuggeeSettings: DebugServerDebuggeeSettings
    ): DebugServerConfiguration<T> {
        // A child session reuses the adapter settings and client capabilities of the given configuration
        val config = startDebuggee(
            configuration.adapterSettings,
            debuggeeSettings,
            configuration.clientCapabilities,
            ideClientFactory,
            true
        )
        debugProcess.initializeNewSession(config)
        // The comparison with true treats a null capability the same as false, so
        // configurationDone is sent only when the server advertised support.
        if (config.serverCapabilities.supportsConfigurationDoneRequest == true)
            config.sendRequest { it.configurationDone(ConfigurationDoneArguments()) }
        // The IDE client is initialised only after the new session is registered and
        // configurationDone is handled.
        config.ideClient.init(debugProcess, config)
        return config
    }

    /**
     * This is a hook for adjusting the initialize arguments; the default changes nothing.
     */
    open fun customize(capabilities: InitializeRequestArguments) {}

    open fun configureGson(gson: GsonBuilder) {}
    open val debuggerSettings: ClientDebuggerSettings
        get() = ClientDebuggerSettings.Default

    /**
     * This state is driven through startDebugAdapter and startDebuggee, so the platform's execute
     * entry point always throws.
     */
    final override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult? {
        throw IllegalStateException("Must not be called")
    }
}
