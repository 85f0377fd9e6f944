/*
 * Collects the configurations of the sessions started under one debug process, in the order they
 * were added.
 */
package dev.j_a.ide.dap.api.xdebug

import dev.j_a.ide.dap.api.DebugServerConfiguration
import java.util.concurrent.CopyOnWriteArrayList

class XDebugProtocolProcess {
    /**
     * CopyOnWriteArrayList lets readers iterate safely while another thread adds a session.
     */
    val sessions = CopyOnWriteArrayList<DebugServerConfiguration<*>>()

    fun initializeNewSession(configuration: DebugServerConfiguration<*>) {
        sessions.add(configuration)
    }
}
