/*
 * Compares the running JVM's version with the configured requiredProjectVersion. A newer JVM only
 * logs a warning, while an older one fails the task.
 */
package ds2.gradle.plugins.base

import org.gradle.api.DefaultTask
import org.gradle.api.JavaVersion
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

open class CheckJavaVersionTaskKt : DefaultTask() {

    @TaskAction
    fun checkProjectJavaVersion() {

        logger.info("Running task now..")

        val thisJavaVersion = JavaVersion.current()
        logger.debug("User runs with java version {}", thisJavaVersion)
        logger.debug(
            "The configuration of the project says we should target java {}",
            requiredProjectVersion
        )

        // For example, running 17 with 1.8 required only warns, while running 11 with 17 required
        // throws.
        if (thisJavaVersion > requiredProjectVersion) {
            logger.warn(
                "The installed java version is newer than " +
                        "the required version. There MAY be issues as the installed java now " +
                        "has to run in compatibility mode!"
            )
        } else if (thisJavaVersion != requiredProjectVersion) {
            throw IllegalStateException(
                "ERROR: Java $requiredProjectVersion required but $thisJavaVersion found. " +
                        "Please check your JAVA_HOME environment, or PATH as well."
            )
        }

        logger.debug("Done with task.")
    }

    @Input
    var requiredProjectVersion = JavaVersion.VERSION_1_8

    init {
        description =
            "Checks the project java version against the required (configured) java version"
        group = "Build"
    }
}
