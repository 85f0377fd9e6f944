// Stand-in for the IntelliJ Platform.
package com.intellij.platform.util.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

/**
 * The name argument is ignored here, so the scope gets no CoroutineName, unlike the platform's
 * childScope, which names it.
 */
fun CoroutineScope.childScope(name: String, context: CoroutineContext): CoroutineScope =
    CoroutineScope(coroutineContext + SupervisorJob(coroutineContext.job) + context)
