/*
 * The two ways a debuggee session can start: launching it or attaching to it.
 */
package dev.j_a.ide.dap.api

enum class DebugServerLaunchType { Launch, Attach }
