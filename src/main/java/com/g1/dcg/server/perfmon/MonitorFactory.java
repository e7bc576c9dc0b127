/*
 * Starts a Monitor whose clock runs from this call.
 */
package com.g1.dcg.server.perfmon;

public class MonitorFactory {

    public static Monitor start(String name) {
        return new Monitor(name);
    }
}
