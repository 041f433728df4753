/*
 * Stand-in for Bugtags' network monitoring (stubs/): monitoring is not rebuilt, so the
 * connection is handed back unchanged.
 */
package com.bugtags.library.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
