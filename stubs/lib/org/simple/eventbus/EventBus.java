// Stand-in for AndroidEventBus (org.simple:androideventbus, not served): EventBus with
// getDefault, register, unregister and post(event, tag).
// post() calls every registered @Subscriber method (in the subscriber's class or its superclasses,
// private ones included) whose tag equals the tag and whose single parameter type accepts the event.
// Delivery is on the main thread: directly when posting from the main looper thread, else through a
// Handler on the main looper. An exception thrown by a subscriber propagates as from a direct call.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventBus {
    static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Method>> methodCache = new ConcurrentHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscribers) {
            if (!isRegistered(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            for (Object o : subscribers) {
                if (o == subscriber) {
                    subscribers.remove(o);
                }
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Object o : subscribers) {
            if (o == subscriber) {
                return true;
            }
        }
        return false;
    }

    public void post(final Object event, String tag) {
        if (event == null) {
            return;
        }
        final List<Object> targets = new ArrayList<>();
        final List<Method> methods = new ArrayList<>();
        for (Object subscriber : subscribers) {
            for (Method m : subscriberMethods(subscriber.getClass())) {
                if (m.getAnnotation(Subscriber.class).tag().equals(tag)
                        && boxed(m.getParameterTypes()[0]).isInstance(event)) {
                    targets.add(subscriber);
                    methods.add(m);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // In this stub every subscriber runs on the main thread, because its Subscriber annotation
        // has no thread mode; AndroidEventBus also offers ThreadMode.POST and ThreadMode.ASYNC,
        // which run a subscriber on the posting thread or on a background thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, methods, event, false);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, methods, event, true);
                }
            });
        }
    }

    private void deliver(List<Object> targets, List<Method> methods, Object event, boolean recheck) {
        for (int i = 0; i < targets.size(); i++) {
            Object subscriber = targets.get(i);
            // A subscriber unregistered before a queued delivery runs no longer receives it.
            if (recheck && !isRegistered(subscriber)) {
                continue;
            }
            try {
                methods.get(i).invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private List<Method> subscriberMethods(Class<?> type) {
        List<Method> found = methodCache.get(type);
        if (found != null) {
            return found;
        }
        found = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                    || name.startsWith("androidx.")) {
                break;
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1
                        && !overridden(found, m)) {
                    m.setAccessible(true);
                    found.add(m);
                }
            }
        }
        methodCache.put(type, found);
        return found;
    }

    // A subclass method that overrides a superclass subscriber is called once, as in a direct call.
    private static boolean overridden(List<Method> found, Method m) {
        if (java.lang.reflect.Modifier.isPrivate(m.getModifiers())) {
            return false;
        }
        for (Method f : found) {
            if (f.getName().equals(m.getName())
                    && f.getParameterTypes()[0] == m.getParameterTypes()[0]
                    && !java.lang.reflect.Modifier.isPrivate(f.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
