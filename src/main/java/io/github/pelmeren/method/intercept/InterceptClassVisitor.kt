/*
 * Wraps an ASM class visitor so that every visited method goes through an InterceptMethodVisitor,
 * which receives the class's source file name for logging.
 */
package io.github.pelmeren.method.intercept

import java.io.File
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes.ASM6

class InterceptClassVisitor(
    private val methods: List<Method>,
    private val logFile: File,
    private val packagePrefix: String,
    classVisitor: ClassVisitor
) : ClassVisitor(ASM6, classVisitor) {

    /**
     * Stays null until visitSource runs; ASM visits the source before any method, so each method
     * visitor gets the current file name.
     */
    private var curSource: String? = null

    override fun visitSource(source: String?, debug: String?) {
        curSource = source
        super.visitSource(source, debug)
    }

    override fun visitMethod(
        access: Int,
        name: String?,
        descriptor: String?,
        signature: String?,
        exceptions: Array<out String>?
    ): MethodVisitor {
        val mv = super.visitMethod(access, name, descriptor, signature, exceptions)
        return InterceptMethodVisitor(curSource, methods, logFile, packagePrefix, mv)
    }

}
