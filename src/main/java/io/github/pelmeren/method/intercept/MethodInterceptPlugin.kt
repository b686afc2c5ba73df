/*
 * Gradle plugin that adds an ASM class transform to each Android variant. apply creates the
 * methodIntercept extension. For each variant it makes a log folder and fills the factory's
 * parameters with the project's intercept config file, the extension's package prefix and black
 * list, and a record file in that folder. The factory asks needTransform, per class, whether to
 * instrument it. For each class it does instrument, it parses the YAML config into Intercept and
 * builds the visitor that writes to the record file.
 */
package io.github.pelmeren.method.intercept

import com.android.build.api.instrumentation.AsmClassVisitorFactory
import com.android.build.api.instrumentation.ClassContext
import com.android.build.api.instrumentation.ClassData
import com.android.build.api.instrumentation.InstrumentationParameters
import com.android.build.api.instrumentation.InstrumentationScope
import com.android.build.api.variant.AndroidComponentsExtension
import java.io.File
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Internal
import org.objectweb.asm.ClassVisitor
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.Constructor

class MethodInterceptPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val extension = project.extensions.create("methodIntercept", MethodInterceptExtension::class.java)
        project.extensions.getByType(AndroidComponentsExtension::class.java).onVariants { variant ->
            val logDir = File(project.buildDir, "outputs/logs/${variant.name}").apply { mkdirs() }
            // InstrumentationScope.ALL asks AGP to run the factory on library classes as well as
            // the project's own.
            variant.instrumentation.transformClassesWith(
                InterceptClassVisitorFactory::class.java, InstrumentationScope.ALL
            ) { params ->
                params.configFile.set(project.file(INTERCEPT_FILE_NAME))
                params.packagePrefix.set(extension.packagePrefix)
                params.blackList.set(extension.blackList)
                params.recordFile.set(File(logDir, RECORD_FILE_NAME))
            }
        }
    }
}

interface InterceptParameters : InstrumentationParameters {

    @get:InputFile
    val configFile: RegularFileProperty

    @get:Input
    val packagePrefix: Property<String>

    @get:Input
    val blackList: ListProperty<String>

    @get:Internal
    val recordFile: RegularFileProperty
}

abstract class InterceptClassVisitorFactory : AsmClassVisitorFactory<InterceptParameters> {

    /**
     * The config file is read and parsed again on every call, that is, once per instrumented
     * class.
     */
    override fun createClassVisitor(classContext: ClassContext, nextClassVisitor: ClassVisitor) = parameters.get().run {
        val intercept = configFile.get().asFile.reader().use {
            Yaml(Constructor(Intercept::class.java, LoaderOptions())).load<Intercept>(it)
        }
        createClassVisitor(intercept.intercept, recordFile.get().asFile, packagePrefix.get(), nextClassVisitor)
    }

    /**
     * AGP calls this first; a false result passes the class through unchanged and
     * createClassVisitor is not called for it.
     */
    override fun isInstrumentable(classData: ClassData) =
        parameters.get().run { needTransform(classData.className, packagePrefix.get(), blackList.get()) }
}
