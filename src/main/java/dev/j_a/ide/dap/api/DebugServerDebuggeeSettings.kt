/*
 * Whether the debuggee is launched or attached to, plus the arguments for that request.
 */
package dev.j_a.ide.dap.api

class DebugServerDebuggeeSettings(val type: DebugServerLaunchType, val parameters: Map<String, Any>)
