/*
 * A Gradle plugin that applies the base plugin, registers a "baseConfig" extension and, once the
 * java plugin is present, adds a Java-version check and source and javadoc jar tasks and sets the
 * Java level. The withType and withId callbacks run at once if the plugin is already applied, or
 * later when it is added. afterEvaluate defers reading the extension until the build script has
 * filled it in. The extension object is shared by the check task's configuration and the
 * afterEvaluate block.
 */
package ds2.gradle.plugins.base

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPlugin
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.jvm.toolchain.JavaLanguageVersion
import org.gradle.jvm.toolchain.JvmVendorSpec
import org.gradle.util.GradleVersion

open class BasePluginKt : Plugin<Project> {

    override fun apply(target: Project) {

        // The comparison is by version number, so 6.9 is below 7.0.0 and only logs a warning; the
        // build continues.
        if (GradleVersion.current() < GradleVersion.version("7.0.0")) {
            target.logger.warn("Your Gradle version is out-of-date. Please consider to upgrade!!")
        }

        target.logger.info("Hi, I will now prepare this project ${target.name} for usage with me..")
        target.plugins.apply("base")

        setupCdiConfiguration(target)

        // Gradle's create fails if an extension named "baseConfig" already exists on the project.
        val config = target.extensions.create(
            TASK_EXTENSION_NAME,
            Ds2BasePluginExtension::class.java
        )

        target.logger.info("Types: ${target.plugins}")

        target.plugins.withType(JavaPlugin::class.java).whenPluginAdded {
            target.logger.info("Applying tasks for java project..")
        }

        target.plugins.withId("java") {

            target.logger.info("Seems to be a java project?? Add (again) my tasks..")

            target.tasks.register(TASK_NAME_CHECK_JAVA_VERSION, CheckJavaVersionTaskKt::class.java) {
                requiredProjectVersion = config.javaVersion
            }

            target.tasks.register(TASK_NAME_CREATE_SRC_JAR, CreateSourceJarTask::class.java)
            target.tasks.register(TASK_NAME_CREATE_JAVADOC_JAR, CreateJavadocJarTask::class.java)

            // Makes every Java compile wait for the version check; compileJava exists here because
            // the java plugin is applied.
            target.tasks.getByName("compileJava") {
                dependsOn(TASK_NAME_CHECK_JAVA_VERSION)
            }

            //configure java source compatibility
            target.afterEvaluate {
                // This block runs after the build script, so config holds the user's values rather
                // than defaults.
                val javaExtension =
                    target.extensions.getByType(JavaPluginExtension::class.java)

                target.logger.info("JavaSrcCompat is set to ${javaExtension.sourceCompatibility}")
                target.logger.info("Setting JavaSrcCompat to ${config.javaVersion}")

                if (config.useToolchain) {
                    val thisToolChain = javaExtension.toolchain
                    // For example, a javaVersion of 11 gives majorVersion "11" and a language
                    // version of 11.
                    thisToolChain.languageVersion.set(
                        JavaLanguageVersion.of(config.javaVersion.majorVersion)
                    )
                    thisToolChain.vendor.set(JvmVendorSpec.AZUL)
                } else {
                    javaExtension.sourceCompatibility = config.javaVersion

                    javaExtension.targetCompatibility = config.javaVersion
                }
            }
        }

        target.logger.info("Done with target :)")
    }

    private fun setupCdiConfiguration(prj: Project) {

        prj.plugins.withType(JavaPlugin::class.java) {
            val cdiTestConfig = prj.configurations.create("cdiTest")
            cdiTestConfig.description = "A configuration for test cases using CDI"
        }
    }

    /**
     * The task and extension names that build scripts refer to.
     */
    companion object {
        const val TASK_NAME_CHECK_JAVA_VERSION = "checkJavaVersion"
        const val TASK_NAME_CREATE_SRC_JAR = "srcJar"
        const val TASK_NAME_CREATE_JAVADOC_JAR = "docJar"
        const val TASK_EXTENSION_NAME = "baseConfig"
    }
}
