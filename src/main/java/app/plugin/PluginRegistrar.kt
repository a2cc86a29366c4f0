/*
 * Declares a class implementing the Kotlin compiler's ComponentRegistrar, with an empty companion
 * object.
 */
package app.plugin

import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar

class PluginRegistrar : ComponentRegistrar {
    companion object
}
