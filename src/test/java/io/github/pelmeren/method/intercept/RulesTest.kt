/*
 * Unit tests for the matching rules: Method.intercept by name and descriptor, findInConfig merging
 * entries that share an owner, and needTransform's prefix and black-list filter.
 */
package io.github.pelmeren.method.intercept

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RulesTest {

    /**
     * The descriptor defaults to null, which matches any signature, as the "z" case shows.
     */
    private fun descriptor(name: String, descriptor: String? = null, intercept: Boolean = true) =
        MethodDescriptor().also {
            it.name = name
            it.descriptor = descriptor
            it.intercept = intercept
        }

    private fun method(owner: String, vararg descriptors: MethodDescriptor) = Method().also {
        it.ownerClassName = owner
        it.methods.addAll(descriptors)
    }

    @Test
    fun interceptMatchesNameThenDescriptor() {
        // Traced: "w" has no entry, giving IGNORE; "x" with "(I)V" matches, giving INTERCEPT; "y"
        // has intercept=false, giving NO_INTERCEPT; "x" with "()V" has the right name but the
        // wrong descriptor, giving IGNORE.
        val method = method("a/A", descriptor("x", "(I)V"), descriptor("y", "()V", false), descriptor("z"))
        assertEquals(InterceptState.IGNORE, method.intercept("w", "()V"))
        assertEquals(InterceptState.INTERCEPT, method.intercept("x", "(I)V"))
        assertEquals(InterceptState.NO_INTERCEPT, method.intercept("y", "()V"))
        assertEquals(InterceptState.IGNORE, method.intercept("x", "()V"))
        assertEquals(InterceptState.INTERCEPT, method.intercept("z", "(I)V"))
    }

    @Test
    fun findInConfigMergesEntriesOfOneOwner() {
        // Both a/A entries are merged in config order; null, blank and unknown owners give null.
        val config = listOf(method("a/A", descriptor("x")), method("b/B", descriptor("z")), method("a/A", descriptor("y")))
        assertNull(null.findInConfig(config))
        assertNull(" ".findInConfig(config))
        assertNull("c/C".findInConfig(config))
        assertEquals(listOf("x", "y"), "a/A".findInConfig(config)!!.methods.map { it.name })
    }

    @Test
    fun needTransformSkipsInterceptorAndBlackListedPackages() {
        // "com.legacy" excludes only classes directly in that package, while "com.old.*" also
        // excludes its subpackages; the interceptor class under the "intercept" prefix is skipped
        // too.
        val blackList = listOf("com.legacy", "com.old.*")
        assertFalse(needTransform("intercept.java.lang.System", "intercept", blackList))
        assertFalse(needTransform("com.legacy.A", "intercept", blackList))
        assertTrue(needTransform("com.legacy.sub.A", "intercept", blackList))
        assertFalse(needTransform("com.old.sub.A", "intercept", blackList))
        assertTrue(needTransform("Main", "intercept", blackList))
    }
}
