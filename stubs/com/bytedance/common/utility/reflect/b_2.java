// Stand-in for the outside shrunk com.bytedance.common.utility.reflect.b: views an object through an interface, calling its public methods of the same name and parameters by reflection.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class b_2 {

    private final Object target;

    private b_2(Object target) {
        this.target = target;
    }

    public static b_2 a(Object target) {
        return new b_2(target);
    }

    @SuppressWarnings("unchecked")
    public <T> T b(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Method real = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                return real.invoke(target, args);
            }
        });
    }
}
