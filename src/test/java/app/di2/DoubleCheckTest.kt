/*
 * Checks DoubleCheck's memoizing provider: the delegate runs at most once, a null result is cached
 * too, wrapping a DoubleCheck returns it unchanged, and re-entrant conflicts and a null delegate
 * are refused.
 */
package app.di2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

/** J15: a provider whose delegate runs once. */
class DoubleCheckTest {
    @Test
    fun theDelegateRunsOnceEvenForNull() {
        var calls = 0
        val instance = Any()
        val check = DoubleCheck.of(Provider { calls++; instance })
        assertSame(instance, check.get())
        assertSame(instance, check.get())
        assertEquals(1, calls)
        assertSame(check, DoubleCheck.of(check as DoubleCheck<Any>))

        // The counter rises only to 2, so the null is remembered rather than recomputed.
        val nothing = DoubleCheck.of(Provider<Any?> { calls++; null })
        assertNull(nothing.get())
        assertNull(nothing.get())
        assertEquals(2, calls)
    }

    @Test
    fun aRecursiveCallReturningAnotherInstanceIsRejected() {
        lateinit var check: Provider<Any>
        var depth = 0
        // The outer get runs the delegate, which calls get again; that inner run returns one Any
        // and is stored, then the outer run returns another, which conflicts.
        check = DoubleCheck.of(Provider { if (depth++ == 0) check.get(); Any() })
        assertThrows(IllegalStateException::class.java) { check.get() }
        assertThrows(IllegalArgumentException::class.java) { DoubleCheck.of<Provider<Any>, Any>(null) }
    }
}
