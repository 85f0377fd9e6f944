/*
 * Open base class for client debugger settings; its Default object is an instance that overrides
 * nothing.
 */
package dev.j_a.ide.dap.api

open class ClientDebuggerSettings {
    object Default : ClientDebuggerSettings()
}
