/*
 * Measures wall time from construction until stop and logs it at debug level.
 */
package com.g1.dcg.server.perfmon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Monitor {
    private static final Logger logger = LoggerFactory.getLogger(Monitor.class);

    private final String name;
    private final long start = System.nanoTime();

    Monitor(String name) {
        this.name = name;
    }

    public void stop() {
        // Integer division truncates, so 1,900,000 ns logs as 1 ms; every call reports the time
        // since construction, not since an earlier stop.
        logger.debug("{} took {} ms", name, (System.nanoTime() - start) / 1000000);
    }
}
