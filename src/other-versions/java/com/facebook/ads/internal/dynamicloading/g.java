/*
 * An InvocationHandler for dynamic proxies whose behaviour is set by the kind given to the
 * constructor. With kind 0, every invoked Method other than toString is stored into field a of the
 * h_2 target, and null is returned. With any other kind, the call is forwarded to a Callback
 * target: the method with the same name and parameter types is looked up on the same-named class
 * loaded through Callback's class loader, then invoked.
 */
package com.facebook.ads.internal.dynamicloading;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import bridge.Callback;

public final class g implements InvocationHandler {
    public final int a;
    public final Object b;

    public g(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        switch (a) {
            case 0:
                if (!("toString".equals(method.getName()))) {
                    ((h_2) b).a = method;
                    return null;
                }
                return null;
            default:
                Callback target = (Callback) b;
                ClassLoader loader = Callback.class.getClassLoader();
                try {
                    // resolve the declaring class through the callback's own loader
                    Class<?> declaringClass = Class.forName(method.getDeclaringClass().getName(), true, loader);
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    return declaringClass.getDeclaredMethod(method.getName(), parameterTypes).invoke(target, args);
                } catch (InvocationTargetException e) {
                    // The reflective wrapper is unwrapped so that callers see the exception thrown
                    // by the target method itself.
                    throw e.getTargetException();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Reflection failed for method " + method,
                            e);
                }
        }
    }

}
