/*
 * Builds the class visitor that rewrites and logs configured method calls, and decides per class
 * whether rewriting applies: classes under the interceptor prefix and blacklisted packages are
 * left alone.
 */
package io.github.pelmeren.method.intercept

import java.io.File
import org.objectweb.asm.ClassVisitor

fun createClassVisitor(
    methods: List<Method>,
    logFile: File,
    packagePrefix: String,
    classVisitor: ClassVisitor
): ClassVisitor {
    return InterceptClassVisitor(
        methods, logFile, packagePrefix, classVisitor
    )
}

fun needTransform(
    className: String, packagePrefix: String, blackList: List<String>
): Boolean {

    if (className.startsWith(packagePrefix)) return false

    for (bl in blackList) {

        if (bl.endsWith(".*")) {

            val pkgName = bl.subSequence(0, bl.length - 2)

            if (className.startsWith(pkgName.toString())) return false
        }

        // A class in the default package has no dot, so -1 is clamped to 0 and its package becomes
        // empty; "a.b.C" gives "a.b".
        val index = className.lastIndexOf(".")

        val packageName = className.substring(0, index.coerceAtLeast(0))

        if (packageName == bl) return false
    }


    return true
}
