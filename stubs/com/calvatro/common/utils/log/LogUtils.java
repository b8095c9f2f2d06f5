package com.calvatro.common.utils.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the outside LogUtils, which no registry serves: hands out slf4j loggers.
 */
public class LogUtils {

    public static Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }
}
