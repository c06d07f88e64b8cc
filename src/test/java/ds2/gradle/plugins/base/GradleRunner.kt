// Stands in for the gradle command, which cannot be had here: Gradle's ProjectBuilder builds the
// project of a folder, applies its build.gradle and after-evaluate actions, then runs the named tasks.
package ds2.gradle.plugins.base

import java.io.File
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

fun loadProject(dir: File): Project {
    val project = ProjectBuilder.builder().withProjectDir(dir).withName(dir.name).build()
    project.apply(mapOf("from" to File(dir, "build.gradle")))
    return evaluated(project)
}

/** Runs the after-evaluate actions, as Gradle does once the build script is done. */
fun evaluated(project: Project): Project {
    (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    return project
}

/** Executes the task's own actions only; the caller names the tasks it depends on before it. */
fun runTask(project: Project, name: String) {
    val task = project.tasks.getByName(name)
    task.outputs.files.forEach { it.parentFile.mkdirs() }
    task.actions.forEach { it.execute(task) }
}

fun main(args: Array<String>) {
    val project = loadProject(File(args[0]).absoluteFile)
    for (name in args.drop(1)) {
        println("> Task :$name")
        try {
            runTask(project, name)
        } catch (e: Exception) {
            println("FAILED: ${generateSequence(e as Throwable) { it.cause }.last().message}")
            exitProcess(1)
        }
    }
    exitProcess(0) // Gradle's service threads would keep the JVM alive
}
