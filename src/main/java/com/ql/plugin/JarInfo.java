/*
 * Result of JarParser.parse, which fills version and leaves name unset.
 */
package com.ql.plugin;

public final class JarInfo {
    
    public String name;
    public long version=0;
}
