/*
 * Checks that ChainedIOException keeps the cause it wraps. Its toString starts with its own class
 * and message line and then carries the cause's text and stack trace; with no cause, it is just
 * the class name and message.
 */
package com.ks.io.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChainedIOExceptionTest {
    @Test
    public void carriesTheWrappedCauseAndItsStackTrace() {
        IllegalStateException cause = new IllegalStateException("disk gone");
        ChainedIOException e = new ChainedIOException("copy failed", cause);

        assertSame(cause, e.getWrapped());
        String text = e.toString();
        assertTrue(text.startsWith("com.ks.io.support.ChainedIOException: copy failed\n"));
        assertTrue(text.contains("java.lang.IllegalStateException: disk gone"));
        // This frame comes from the cause's stack trace, since the cause was created in this test
        // method.
        assertTrue(text.contains("at com.ks.io.support.ChainedIOExceptionTest.carriesTheWrappedCauseAndItsStackTrace"));
    }

    @Test
    public void withoutACauseItIsThePlainText() {
        ChainedIOException e = new ChainedIOException("copy failed");
        assertNull(e.getWrapped());
        assertEquals("com.ks.io.support.ChainedIOException: copy failed", e.toString());
    }
}
