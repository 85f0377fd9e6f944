/*
 * Keeps one coroutine scope per project, created on first request. The SupervisorJob stops one
 * failing child from cancelling the others.
 */
package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object LifecycleService {
    private val scopes = ConcurrentHashMap<Project, CoroutineScope>()

    fun projectScope(project: Project) = scopes.getOrPut(project) { CoroutineScope(SupervisorJob()) }
}
