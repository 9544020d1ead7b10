/*
 * Records the callbacks of any listener interface so that tests can wait for them by name. `of`
 * builds a dynamic proxy that appends each call as an array whose first element is the method
 * name, followed by the arguments. `await` scans the recorded arrays in order for the first
 * matching one not yet handed out. Recorded entries are never removed; a separate `taken` list
 * marks what has been returned, so repeated awaits for one name get successive callbacks. Every
 * method synchronizes on the `Events` object, so the `notifyAll` in `add` wakes an `await` blocked
 * in `wait`.
 */
package cn.rongcloud.callplus;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records every callback of the listeners it makes, as the method's name and its arguments, in arrival order. */
public class Events {

    private final List<Object[]> events = new ArrayList<>();
    private final List<Object[]> taken = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T of(Class<T> listenerType) {
        // The proxy answers the `Object` methods itself, so the facade can compare, hash or print
        // a listener without those calls being recorded as callbacks.
        return (T) Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "Events." + listenerType.getSimpleName();
                default:
                    // Methods without parameters arrive with null args and are stored as an empty
                    // argument list. Returning null suits the void listener methods.
                    add(method.getName(), args == null ? new Object[0] : args);
                    return null;
            }
        });
    }

    private synchronized void add(String name, Object[] args) {
        Object[] event = new Object[args.length + 1];
        event[0] = name;
        System.arraycopy(args, 0, event, 1, args.length);
        events.add(event);
        notifyAll();
    }

    /** Waits up to 10 s for the next callback of that name not taken yet, and returns its arguments. */
    public synchronized Object[] await(String name) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            for (Object[] event : events) {
                // `contains` compares arrays by identity, so two callbacks with equal arguments
                // are still taken one at a time.
                if (event[0].equals(name) && !taken.contains(event)) {
                    taken.add(event);
                    return Arrays.copyOfRange(event, 1, event.length);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                // The failure message lists the names of every callback received so far, which
                // shows what arrived instead.
                fail("no " + name + " in " + names());
            }
            try {
                // `wait` releases the lock so callback threads can add events. After any wake-up
                // the loop rescans everything, because `notifyAll` fires for every name.
                wait(left);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The names of the callbacks so far. */
    public synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add((String) event[0]);
        }
        return names;
    }
}
