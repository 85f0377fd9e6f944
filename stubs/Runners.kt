// Stand-in for the IntelliJ Platform.
package com.intellij.execution.runners

import com.intellij.openapi.project.Project

class ExecutionEnvironment(val project: Project)
interface ProgramRunner<Settings>
