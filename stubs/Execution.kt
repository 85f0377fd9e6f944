// Stand-in for the IntelliJ Platform.
package com.intellij.execution

interface Executor
interface ExecutionResult
