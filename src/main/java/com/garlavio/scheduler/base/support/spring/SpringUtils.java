/*
 * Spring calls setApplicationContext when it creates this bean, and the context goes into a static
 * field so that the static getBean can look up beans by type from code that is not wired by
 * Spring.
 */
package com.garlavio.scheduler.base.support.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code outside Spring's wiring the beans of the running context.
 */
@Component
public class SpringUtils implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		// Until Spring has set the context, context is null and this call throws
		// NullPointerException.
		return context.getBean(clazz);
	}
}
