/*
 * Delegates every Launcher member to the wrapped launcher unchanged.
 */
package dev.j_a.ide.lsp4j.jsonrpc

import org.eclipse.lsp4j.jsonrpc.Launcher

class ShutdownAwareLauncher<T>(launcher: Launcher<T>) : Launcher<T> by launcher
