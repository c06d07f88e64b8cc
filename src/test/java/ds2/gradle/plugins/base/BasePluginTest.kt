/*
 * Checks the plugin by building throwaway Gradle projects, applying it with or without the java
 * plugin, and asserting what it adds: the base plugin, the baseConfig extension, tasks and their
 * dependencies, the cdiTest configuration, and Java settings after evaluation. project() builds
 * each project and lets a test set the extension before any task runs. runTask executes only the
 * named task's own actions, so tests first run what a task needs, such as javadoc before docJar.
 * evaluated() fires the after-evaluate actions that set the toolchain or compatibility.
 */
package ds2.gradle.plugins.base

import java.io.File
import java.nio.file.Path
import java.util.zip.ZipFile
import kotlin.io.path.createTempDirectory
import org.gradle.api.JavaVersion
import org.gradle.api.Project
import org.gradle.api.logging.LogLevel
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.internal.logging.events.LogEvent
import org.gradle.internal.logging.slf4j.OutputEventListenerBackedLoggerContext
import org.gradle.jvm.toolchain.JavaLanguageVersion
import org.gradle.jvm.toolchain.JvmVendorSpec
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.slf4j.LoggerFactory

class BasePluginTest {

    /**
     * JUnit makes a fresh folder per test, and each project gets its own subfolder in it, so a
     * test may build several projects without them sharing files.
     */
    @TempDir
    lateinit var dir: Path

    private fun project(vararg plugins: String, configure: Ds2BasePluginExtension.() -> Unit = {}): Project {
        val project = ProjectBuilder.builder().withProjectDir(createTempDirectory(dir).toFile()).build()
        plugins.forEach { project.pluginManager.apply(it) }
        // The block runs right after the plugins are applied and only when the extension type is
        // registered; without it the block is skipped silently.
        project.extensions.findByType(Ds2BasePluginExtension::class.java)?.configure()
        return project
    }

    private fun javaProjectWithSource(): Project {
        val project = project(PLUGIN, "java")
        val source = File(project.projectDir, "src/main/java/demo/Hello.java")
        source.parentFile.mkdirs()
        // The class has a doc comment, so the javadoc run produces demo/Hello.html for the docJar
        // test.
        source.writeText("package demo;\n/** Says hello. */\npublic class Hello {}\n")
        return project
    }

    private fun jarEntries(project: Project, task: String): List<String> {
        runTask(project, task)
        // singleFile throws unless the task declares exactly one output file.
        val jar = project.tasks.getByName(task).outputs.files.singleFile
        return ZipFile(jar).use { zip -> zip.entries().toList().map { it.name } }
    }

    @Test
    fun `applies base and baseConfig, and the tasks once java is applied`() {
        val project = project(PLUGIN)
        assertTrue(project.plugins.hasPlugin("base"))
        assertTrue(project.extensions.findByName("baseConfig") is Ds2BasePluginExtension)

        // Java is applied after the plugin, so the tasks must come from the plugin reacting to
        // java arriving later.
        project.pluginManager.apply("java")
        assertTrue(project.tasks.getByName("checkJavaVersion") is CheckJavaVersionTaskKt)
        assertTrue(project.tasks.getByName("srcJar") is CreateSourceJarTask)
        assertTrue("checkJavaVersion" in project.tasks.getByName("compileJava").dependsOn)
        assertTrue("javadoc" in project.tasks.getByName("docJar").dependsOn)
    }

    @Test
    fun `cdiTest exists whichever of java and the plugin comes first`() {
        // Both orders are tried, and the joined order becomes the failure message to show which
        // one broke.
        for (order in listOf(arrayOf("java", PLUGIN), arrayOf(PLUGIN, "java"))) {
            val cdiTest = project(*order).configurations.getByName("cdiTest")
            assertEquals("A configuration for test cases using CDI", cdiTest.description, order.joinToString())
        }
    }

    @Test
    fun `checkJavaVersion passes the running or an older Java and fails a newer one`() {
        val running = JavaVersion.current()
        val major = running.majorVersion.toInt()
        // No assertion is needed here; passing means no exception is thrown.
        runTask(project(PLUGIN, "java") { javaVersion = running }, "checkJavaVersion")

        val older = project(PLUGIN, "java") { javaVersion = JavaVersion.toVersion(major - 1) }
        val logging = LoggerFactory.getILoggerFactory() as OutputEventListenerBackedLoggerContext
        val console = logging.outputEventListener
        val warnings = mutableListOf<String>()
        // The console listener is swapped for one that keeps only WARN messages, and the finally
        // block restores it even if the task throws.
        logging.setOutputEventListener { if (it is LogEvent && it.logLevel == LogLevel.WARN) warnings += it.message }
        try {
            runTask(older, "checkJavaVersion")
        } finally {
            logging.setOutputEventListener(console)
        }
        // Exactly one warning must be logged, and its text is printed if the check fails.
        assertTrue(warnings.single().startsWith("The installed java version is newer"), warnings.toString())

        val newer = project(PLUGIN, "java") { javaVersion = JavaVersion.toVersion(major + 1) }
        // With a running major of 17, the project asks for 18, so the message must contain "Java
        // 18 required but 17 found".
        val error = assertThrows(IllegalStateException::class.java) { runTask(newer, "checkJavaVersion") }
        assertTrue(error.message!!.contains("Java ${major + 1} required but $running found"), error.message)
    }

    @Test
    fun `srcJar holds the main java sources`() {
        val project = javaProjectWithSource()
        assertTrue("demo/Hello.java" in jarEntries(project, "srcJar"))
    }

    @Test
    fun `docJar holds the javadoc pages`() {
        val project = javaProjectWithSource()
        // javadoc is run by hand because runTask does not run docJar's dependencies.
        runTask(project, "javadoc")
        assertTrue("demo/Hello.html" in jarEntries(project, "docJar"))
    }

    @Test
    fun `after evaluation sets the toolchain, or source and target compatibility without it`() {
        val java = evaluated(project(PLUGIN, "java") { javaVersion = JavaVersion.VERSION_11 })
            .extensions.getByType(JavaPluginExtension::class.java)
        assertEquals(JavaLanguageVersion.of(11), java.toolchain.languageVersion.get())
        assertEquals(JvmVendorSpec.AZUL, java.toolchain.vendor.get())

        // With the toolchain turned off, the same version must appear as source and target
        // compatibility instead.
        val plain = evaluated(project(PLUGIN, "java") { javaVersion = JavaVersion.VERSION_11; useToolchain = false })
            .extensions.getByType(JavaPluginExtension::class.java)
        assertEquals(JavaVersion.VERSION_11, plain.sourceCompatibility)
        assertEquals(JavaVersion.VERSION_11, plain.targetCompatibility)
    }

    companion object {
        const val PLUGIN = "ds2.gradle.plugins.base"
    }
}
