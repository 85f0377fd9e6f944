/*
 * Host and port where a running debug adapter accepts a TCP connection.
 */
package dev.j_a.ide.dap.api

class DebugAdapterConfiguration(val host: String, val port: Int)
