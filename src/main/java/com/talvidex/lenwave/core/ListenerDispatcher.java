/*
 * Static fan-out of string events: dispatch calls each registered listener in the order added, a
 * listener added twice is called twice, and removeListener drops only its first occurrence.
 */
package com.talvidex.lenwave.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenerDispatcher
{
    private static List<Listener> listeners = Collections.synchronizedList(new ArrayList<Listener>());

    public static void dispatch(String eventObj)
    {
        for (Listener listener : listeners)
        {
            listener.onEvent(eventObj);
        }
    }

    public static void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    public interface Listener
    {
        public void onEvent(String eventObj);
    }
}
