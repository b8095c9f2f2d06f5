package com.calvatro.exception.factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the outside OdyExceptionFactory, which no registry serves: reports the exception to
 * the log.
 */
public class OdyExceptionFactory {

    private static final Logger log = LoggerFactory.getLogger(OdyExceptionFactory.class);

    public static void log(Throwable e) {
        log.warn("exception reported: " + e);
    }
}
