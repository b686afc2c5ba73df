/*
 * Rewrites and logs call instructions inside one method. Each call's owner is looked up in the
 * configuration, and the merged entry's intercept decides the outcome: unmatched calls pass
 * through unchanged, matched but non-intercepted calls are logged and kept, and intercepted calls
 * are logged and redirected to a static method on a class under the interceptor package. Logs are
 * appended as UTF-8 lines to the shared log file.
 */
package io.github.pelmeren.method.intercept

import java.io.File
import java.nio.charset.Charset
import org.objectweb.asm.Label
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes.ASM6
import org.objectweb.asm.Opcodes.INVOKESTATIC
import org.objectweb.asm.Opcodes.INVOKEVIRTUAL

class InterceptMethodVisitor(
    private val source: String?,
    private val methods: List<Method>,
    private val logFile: File,
    private val packagePrefix: String,
    methodVisitor: MethodVisitor
) : MethodVisitor(ASM6, methodVisitor) {

    /**
     * Holds the latest line number seen; it stays 0 for calls emitted before any line number.
     */
    private var curLine:Int = 0

    override fun visitLineNumber(line: Int, start: Label?) {
        super.visitLineNumber(line, start)
        curLine = line
    }

    override fun visitMethodInsn(
        opcode: Int,
        owner: String?,
        name: String?,
        descriptor: String?,
        isInterface: Boolean
    ) {

        // Looks up by the owner's internal name, with slashes, such as "android/widget/Toast".
        val banMethods = owner.findInConfig(methods)

        if (banMethods == null  || descriptor == null) {
            super.visitMethodInsn(
                opcode,
                owner,
                name,
                descriptor,
                isInterface
            )
            return
        }

        when (banMethods.intercept(name, descriptor)) {

            InterceptState.IGNORE -> {
                super.visitMethodInsn(
                    opcode,
                    owner,
                    name,
                    descriptor,
                    isInterface
                )
            }

            InterceptState.NO_INTERCEPT -> {

                // Produces a line like "invoke:Main.kt:12->a/B.foo()V false".
                val log = "invoke:$source:$curLine->$owner.$name$descriptor $isInterface\n"
                logFile.appendText(log, Charset.forName("utf-8"))

                super.visitMethodInsn(
                    opcode,
                    owner,
                    name,
                    descriptor,
                    isInterface
                )

            }

            InterceptState.INTERCEPT -> {

                // Turns the dotted prefix into an internal name part, so "my.pkg" becomes
                // "my/pkg".
                val targetPackage = packagePrefix.replace(".", "/")

                val log = "intercept:$source:$curLine->$owner.$name$descriptor $isInterface\n"

                logFile.appendText(log, Charset.forName("utf-8"))

                when (opcode) {
                    INVOKEVIRTUAL -> {
                        // Drops the leading "(" so the receiver type can become the first
                        // parameter: owner "a/B" with "(I)V" becomes "(La/B;I)V" on class
                        // "intercept/a/B".
                        val descWithoutFirstLetter = descriptor.substring(1)
                        // The first parameter of the static method is consistent with the type of the current class.
                        mv.visitMethodInsn(
                            INVOKESTATIC,
                            "${targetPackage}/${owner}",
                            name,
                            "(L${owner};$descWithoutFirstLetter",
                            false
                        )
                    }

                    // A static call keeps its descriptor and only changes owner to the prefixed
                    // class.
                    INVOKESTATIC -> {
                        mv.visitMethodInsn(
                            INVOKESTATIC,
                            "${targetPackage}/$owner",
                            name,
                            descriptor,
                            false
                        )
                    }
                }
            }
        }

    }
}
