/*
 * Holds the default data source name and the numeric job log levels.
 */
package com.garlavio.scheduler.base.support;

public class Constants {

	public static String DEFAULT_DATA_SOURCE = "quartz_dataSource";
	
	public interface JobLogLevel{
		public static int info_level = 1;
		public static int error_level = 2;
	}

}
