/*
 * Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, gone from Java 17.
 * A plain provider named "SunJSSE" with no services: the JDK's own SunJSSE is already installed and
 * does the TLS work, so Security.addProvider(new Provider()) returns -1.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE", "1.0", "Stand-in for the old JSSE provider class");
    }
}
