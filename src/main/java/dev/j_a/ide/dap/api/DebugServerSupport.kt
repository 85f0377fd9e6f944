/*
 * Identifies a debug server integration; the test sends its id as the initialize adapterID.
 */
package dev.j_a.ide.dap.api

interface DebugServerSupport {
    val id: String
}
