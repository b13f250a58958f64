// Stand-in for the outside com.bytedance.common.utility.reflect.Reflect (shrunk name b): views an object through an interface, calling its public methods of the same name and parameters by reflection.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Reflect {

    private final Object target;

    private Reflect(Object target) {
        this.target = target;
    }

    public static Reflect on(Object target) {
        return new Reflect(target);
    }

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Method real = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                return real.invoke(target, args);
            }
        });
    }
}
