/*
 * Empty interface: implementing it adds a type that code can check for, but no behavior.
 */
package com.ks.io.support;

public interface Marker
{
}
