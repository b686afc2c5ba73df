// Stand-in for the Android Gradle Plugin's part of a build, as no Android SDK runs here: an `androidComponents`
// extension, a `debug` variant, and a build that compiles src/main/java and runs the class visitor factories.
package stubs

import com.android.build.api.instrumentation.AsmClassVisitorFactory
import com.android.build.api.instrumentation.ClassContext
import com.android.build.api.instrumentation.ClassData
import com.android.build.api.instrumentation.InstrumentationParameters
import com.android.build.api.variant.AndroidComponentsExtension
import com.android.build.api.variant.Instrumentation
import com.android.build.api.variant.Variant
import com.android.build.api.variant.VariantSelector
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import javax.tools.ToolProvider
import kotlin.system.exitProcess
import org.gradle.testfixtures.ProjectBuilder
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter

// Answers only the members that the plugin calls.
private inline fun <reified T> proxy(noinline answer: (String, Array<Any?>) -> Any? = { name, _ -> error(name) }) =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        answer(method.name, args ?: emptyArray())
    } as T

@Suppress("UNCHECKED_CAST")
fun buildAndroidApp(projectDir: File) {
    val project = ProjectBuilder.builder().withProjectDir(projectDir)
        .withGradleUserHomeDir(File(projectDir, "build/userHome")).build()
    val variantCallbacks = mutableListOf<(Variant) -> Unit>()
    lateinit var selector: VariantSelector
    selector = proxy { _, _ -> selector }
    project.extensions.add(AndroidComponentsExtension::class.java, "androidComponents", proxy { name, args ->
        if (name == "selector") selector else variantCallbacks.add(args[1] as (Variant) -> Unit)
    })
    project.apply(mapOf("from" to "build.gradle"))

    val javacOut = File(project.buildDir, "intermediates/javac/debug/classes")
    val sources = File(projectDir, "src/main/java").walk().filter { it.extension == "java" }.map { it.path }
    val javacArgs = listOf("-d", "$javacOut") + sources
    check(ToolProvider.getSystemJavaCompiler().run(null, null, null, *javacArgs.toTypedArray()) == 0)

    val transforms = mutableListOf<Pair<Class<*>, (InstrumentationParameters) -> Unit>>()
    // Keeps the factory class and its configure block but ignores the scope argument, so
    // InstrumentationScope.ALL reaches only the app's own compiled classes here, not dependency
    // classes as in AGP.
    val instrumentation = proxy<Instrumentation> { _, args ->
        transforms.add(args[0] as Class<*> to args[2] as (InstrumentationParameters) -> Unit)
    }
    // Unlike AGP's Variant, this answers every member except getName with the Instrumentation
    // object.
    val variant = proxy<Variant> { name, _ -> if (name == "getName") "debug" else instrumentation }
    variantCallbacks.forEach { it(variant) }
    val factories = transforms.map { (type, configure) ->
        val paramsType = (type.genericInterfaces[0] as ParameterizedType).actualTypeArguments[0] as Class<*>
        val params = project.objects.newInstance(paramsType) as InstrumentationParameters
        configure(params)
        (project.objects.newInstance(type) as AsmClassVisitorFactory<InstrumentationParameters>)
            .apply { parameters.set(params) }
    }

    javacOut.walk().filter { it.isFile }.forEach { file ->
        val path = file.relativeTo(javacOut).path
        val classData = proxy<ClassData> { _, _ -> path.removeSuffix(".class").replace(File.separatorChar, '.') }
        var bytes = file.readBytes()
        factories.filter { it.isInstrumentable(classData) }.forEach {
            val writer = ClassWriter(0)
            // Any call on this ClassContext throws, unlike AGP, which supplies the current class
            // data.
            ClassReader(bytes).accept(it.createClassVisitor(proxy<ClassContext>(), writer), 0)
            bytes = writer.toByteArray()
        }
        File(project.buildDir, "intermediates/classes/debug/$path").apply { parentFile.mkdirs() }.writeBytes(bytes)
    }
}

fun main(args: Array<String>) {
    buildAndroidApp(File(args[0]).absoluteFile)
    // Gradle leaves threads running.
    exitProcess(0)
}
