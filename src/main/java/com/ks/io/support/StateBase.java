/*
 * Abstract base whose subclasses share a public enabled flag and a duration in milliseconds.
 */
package com.ks.io.support;

public abstract class StateBase
{
    public boolean enabled;
    public long durationMillis;
}
