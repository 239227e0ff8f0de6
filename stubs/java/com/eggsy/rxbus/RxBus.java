/*
 * Stand-in for the eggsy RxBus: register(object) binds the object through the <Class>_RxBusProxy
 * that sits next to its class (a class without one has nothing to receive); unRegister ends the
 * binding; post sends an event (an Integer tag or an event object) to the default bus.
 */
package com.eggsy.rxbus;

import com.eggsy.rxbus.internal.RxBusProxy;

import java.util.HashMap;
import java.util.Map;

public class RxBus {

    private static final Map<Object, RxBusProxy<Object>> proxies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized void register(Object source) {
        if (proxies.containsKey(source)) {
            return;
        }
        Class<?> proxyClass;
        try {
            proxyClass = Class.forName(source.getClass().getName() + "_RxBusProxy", true,
                    source.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            RxBusProxy<Object> proxy = (RxBusProxy<Object>) proxyClass.getDeclaredConstructor().newInstance();
            proxy.register(source);
            proxies.put(source, proxy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void unRegister(Object source) {
        RxBusProxy<Object> proxy = proxies.remove(source);
        if (proxy != null) {
            proxy.unRegister();
        }
    }

    public static void post(Object event) {
        RxBusHelper.getDefault().post(event);
    }
}
