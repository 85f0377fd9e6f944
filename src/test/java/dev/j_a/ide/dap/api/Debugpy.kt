/*
 * Exercises the socket run profile state against a real debugpy adapter started with python3. It
 * launches a script that spawns a subprocess, then attaches a child session to that subprocess. It
 * checks that the session is recorded on the debug process and that the subprocess finishes its
 * work. A second test expects execute to fail with a fixed message.
 */
package dev.j_a.ide.dap.api

import com.intellij.execution.Executor
import com.intellij.execution.runners.*
import com.intellij.openapi.project.Project
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import java.io.File
import java.net.ServerSocket
import kotlin.test.*
import kotlinx.coroutines.*
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

class DebugpyRunProfileState : SocketDebugServerRunProfileState<IDebugProtocolServer>(
    object : DebugServerSupport { override val id = "debugpy" },
    ExecutionEnvironment(object : Project {}),
    IDebugProtocolServer::class.java,
) {
    override suspend fun startDebugAdapter(): DebugAdapterConfiguration {
        // Binding port 0 makes the OS pick a free port; the socket is closed so the adapter can
        // bind that port itself.
        val port = ServerSocket(0).use { it.localPort }
        val endpoints = File.createTempFile("endpoints", ".json")
        ProcessBuilder("/usr/bin/python3", "-m", "debugpy.adapter", "--host", "127.0.0.1", "--port", "$port")
            .inheritIO().apply { environment()["DEBUGPY_ADAPTER_ENDPOINTS"] = endpoints.path }.start()
        // Waits until the adapter has written to the file named in DEBUGPY_ADAPTER_ENDPOINTS, so
        // the address is returned only after the adapter reacts.
        awaitFile(endpoints)
        return DebugAdapterConfiguration("127.0.0.1", port)
    }

    suspend fun launch(script: File) = startDebuggee(
        startDebugAdapter(),
        DebugServerDebuggeeSettings(DebugServerLaunchType.Launch, mapOf("program" to script.path, "redirectOutput" to false)),
        InitializeRequestArguments().apply { adapterID = serverSupport.id },
        ::IdeDebugProtocolClient,
        false
    ).also { it.sendRequest<Void> { server -> server.configurationDone(ConfigurationDoneArguments()) } }
}

/**
 * Polls every 100 ms until the file has content, then returns its text. withTimeout throws
 * TimeoutCancellationException after 30 s, roughly 300 polls.
 */
suspend fun awaitFile(file: File) = withTimeout(30_000) {
    while (file.length() == 0L) delay(100)
    file.readText()
}

class DebugpyTest {
    @Test
    fun launchesScriptThenAttachesChildSessionToItsSubprocess() = runBlocking<Unit> {
        // The subprocess writes 42 to answer. After 3 s the parent writes the subprocess pid to
        // pid, which becomes subProcessId in the attach arguments.
        val (answer, pid, script) = listOf("answer", "pid", "parent.py").map { File.createTempFile(it, "") }
        script.writeText("import subprocess, sys, time\np = subprocess.Popen([sys.executable, '-c', \"open('$answer', 'w').write('42')\"])\n" +
            "time.sleep(3)\nopen('$pid', 'w').write(str(p.pid))\np.wait()\n")
        val state = DebugpyRunProfileState()
        val parent = state.launch(script)
        val process = XDebugProtocolProcess()
        val attach = DebugServerDebuggeeSettings(DebugServerLaunchType.Attach, mapOf("subProcessId" to awaitFile(pid).toInt()))
        val child = state.startNewSession(parent, ::IdeDebugProtocolClient, process, attach)
        // Expects the child to be the only session in process and its client to hold process as
        // debugProcess.
        assertEquals(listOf<Any>(child), process.sessions)
        assertSame(process, child.ideClient.debugProcess)
        // Succeeds only once the subprocess has written 42 to the answer file.
        assertEquals("42", awaitFile(answer))
    }

    @Test
    fun executeMustNotBeCalled() {
        // Expects execute to throw IllegalStateException with exactly this message.
        assertEquals("Must not be called", assertFailsWith<IllegalStateException> {
            DebugpyRunProfileState().execute(object : Executor {}, object : ProgramRunner<Unit> {})
        }.message)
    }
}
