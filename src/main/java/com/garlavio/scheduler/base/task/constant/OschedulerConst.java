/*
 * Numeric codes for how a task was started (automatic or by hand) and whether it succeeded.
 */
package com.garlavio.scheduler.base.task.constant;

public interface OschedulerConst {

    interface excuteType {
        Integer autoExcute = 1;
        Integer handleExcute = 2;
    }

    interface excuteStatus {
        Integer success = 1;
        Integer fail = 2;
    }
}
