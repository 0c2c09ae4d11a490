/*
 * An IOException that keeps a separate cause and, when one is present, appends that cause's full
 * printed stack trace to its own string form, so a single toString call shows both.
 */
package com.ks.io.support;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * a IOException wrap the cause Throwable,so the caller easy read more info than normal Exception
 *
 */
@SuppressWarnings("serial")
public class ChainedIOException extends IOException
{

    /**
     * Not passed to the superclass constructors; only getWrapped() and toString() read it.
     */
    private Throwable wrapped;

    public ChainedIOException()
    {
        super();
    }

    public ChainedIOException(String message)
    {
        super(message);
    }

    public ChainedIOException(String message, Throwable cause)
    {
        super(message);
        this.wrapped = cause;
    }

    public ChainedIOException(Throwable cause)
    {
        super();
        this.wrapped = cause;
    }

    public Throwable getWrapped()
    {
        return wrapped;
    }

    @Override
    public String toString()
    {
        String result = super.toString();
        if (wrapped != null)
        {
            StringWriter buffer = new StringWriter();
            PrintWriter printer = new PrintWriter(buffer);
            wrapped.printStackTrace(printer);

            // For example, wrapping a FileNotFoundException gives this exception's usual line, a
            // newline, then the cause's stack trace.
            result += "\n" + buffer;
        }
        return result;
    }

}
