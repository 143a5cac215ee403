// Stand-in for AndroidEventBus (org.simple:androideventbus, not served): a process-wide bus that delivers
// post(event, tag) to every registered @Subscriber method with that tag whose parameter accepts the event,
// on the thread its ThreadMode names. A MAIN delivery is queued on the main looper, whatever thread posts, as the
// library's is: it runs after the code that posted it.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<Class<?>, Class<?>>();

    static {
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(double.class, Double.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
    }

    /** One registered object's method. */
    private static class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final ThreadMode mode;
        final Class<?> paramType;

        Subscription(Object target, Method method, Subscriber annotation) {
            this.target = target;
            this.method = method;
            this.tag = annotation.tag();
            this.mode = annotation.mode();
            Class<?> type = method.getParameterTypes()[0];
            this.paramType = BOXES.containsKey(type) ? BOXES.get(type) : type;
        }

        boolean accepts(Object event, String postTag) {
            return tag.equals(postTag) && (event == null ? !method.getParameterTypes()[0].isPrimitive()
                    : paramType.isInstance(event));
        }
    }

    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "EventBus-async");
        t.setDaemon(true);
        return t;
    });
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Adds every @Subscriber method of the object's class and its superclasses. */
    public synchronized void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        // a method overridden in a subclass is taken once, from the most derived class that annotates it
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber annotation = m.getAnnotation(Subscriber.class);
                if (annotation == null || m.getParameterTypes().length != 1 || m.isBridge()) {
                    continue;
                }
                if (!seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) {
                    continue;
                }
                m.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, m, annotation));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).target == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(Object event, String tag) {
        List<Subscription> matches = new ArrayList<Subscription>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.accepts(event, tag)) {
                    matches.add(s);
                }
            }
        }
        for (Subscription s : matches) {
            deliver(s, event);
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) {
                return true;
            }
        }
        return false;
    }

    private void deliver(final Subscription s, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (EventBus.this) {
                    // skip targets unregistered before a queued delivery runs
                    if (!subscriptions.contains(s)) {
                        return;
                    }
                }
                invoke(s, event);
            }
        };
        switch (s.mode) {
            case POST:
                invoke(s, event);
                break;
            case ASYNC:
                asyncExecutor.execute(call);
                break;
            default:
                synchronized (this) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                }
                mainHandler.post(call);
                break;
        }
    }

    private static void invoke(Subscription s, Object event) {
        try {
            s.method.invoke(s.target, event);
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
