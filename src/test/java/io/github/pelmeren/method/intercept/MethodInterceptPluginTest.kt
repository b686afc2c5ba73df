/*
 * End-to-end test. It copies the example app into a temporary folder, builds it through
 * buildAndroidApp, runs Main from the transformed classes and checks both the printed lines and
 * the record file.
 */
package io.github.pelmeren.method.intercept

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import stubs.buildAndroidApp

class MethodInterceptPluginTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun buildRedirectsAndRecordsConfiguredCalls() {
        val app = tmp.root
        // The paths are relative to the working directory, so the test must run from the
        // repository root.
        listOf("build.gradle", INTERCEPT_FILE_NAME, "src").forEach { File("example", it).copyRecursively(File(app, it)) }

        buildAndroidApp(app)

        val java = "${System.getProperty("java.home")}/bin/java"
        val classes = "$app/build/intermediates/classes/debug"
        val lines = ProcessBuilder(java, "-cp", classes, "com.example.app.Main").start()
            .inputStream.bufferedReader().readLines()
        assertEquals("hardware address: [0, 0, 0, 0, 0, 0]", lines[0])
        assertEquals("HOME: intercepted HOME", lines[1])
        // The time line lines[2] varies, so it is skipped; Legacy is black-listed, so its getenv
        // still reads the real HOME.
        assertEquals("legacy HOME: ${System.getenv("HOME")}", lines[3])
        // Legacy's call gets no record line, and the currentTimeMillis call is recorded as invoke,
        // not intercept.
        assertEquals(
            """
            intercept:Main.java:11->java/net/NetworkInterface.getHardwareAddress()[B false
            intercept:Main.java:12->java/lang/System.getenv(Ljava/lang/String;)Ljava/lang/String; false
            invoke:Main.java:13->java/lang/System.currentTimeMillis()J false
            """.trimIndent() + "\n",
            File(app, "build/outputs/logs/debug/$RECORD_FILE_NAME").readText()
        )
    }
}
