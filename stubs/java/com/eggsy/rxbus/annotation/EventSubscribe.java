/*
 * Stand-in for the eggsy RxBus: the marker on the methods that a class's <Class>_RxBusProxy
 * subscribes to the bus. The proxies choose the event type and the scheduler themselves.
 */
package com.eggsy.rxbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
}
