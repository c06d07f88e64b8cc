/*
 * Jar task, classified sources, that packs all Java files of the main source set.
 */
package ds2.gradle.plugins.base

import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.bundling.Jar

open class CreateSourceJarTask : Jar() {

    init {
        dependsOn("classes")
        archiveClassifier.set("sources")

        // This needs JavaPluginExtension when the task is constructed, or getByType throws.
        from(project.extensions.getByType(JavaPluginExtension::class.java).sourceSets.getByName("main").allJava)

        description = "bundles all the java sources into a jar file"
    }
}
