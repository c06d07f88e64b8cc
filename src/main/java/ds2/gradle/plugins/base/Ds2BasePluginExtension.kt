/*
 * Holds the settings that the plugin reads under the name baseConfig. The defaults are Java 1.8
 * with toolchain use switched on.
 */
package ds2.gradle.plugins.base

import java.io.Serializable

import org.gradle.api.JavaVersion

open class Ds2BasePluginExtension(
    var javaVersion: JavaVersion = JavaVersion.VERSION_1_8,
    var crashIfUnconfigured: Boolean = true,
    var useToolchain: Boolean = true
) : Serializable {
    override fun toString(): String {
        return "(javaVersion=$javaVersion, crashIfUnconfigured=$crashIfUnconfigured, useToolchain=$useToolchain)"
    }

    /**
     * A fixed serialVersionUID keeps the serialized form compatible across recompiles.
     */
    companion object {
        @Suppress("ConstPropertyName")
        const val serialVersionUID = 727566175075960653L
    }
}
