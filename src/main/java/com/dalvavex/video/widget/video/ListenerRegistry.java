/*
 * Keeps one process-wide list of listeners for a boolean change and calls each of them from
 * dispatchChange. Every access locks on the list itself, and adding an equal listener twice keeps
 * only one entry.
 */
package com.dalvavex.video.widget.video;

import java.util.ArrayList;

/**
 * Helper class to emplement Listener pattern
 *
 */
public class ListenerRegistry {
    private static final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public interface Listener {
        void onChanged(boolean value);
    }

    public static void addListener(Listener listener){
        synchronized (listeners) {
            if(!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(Listener listener){
        synchronized (listeners) {
            if(listeners.contains(listener)){
                listeners.remove(listener);
            }
        }
    }

    public static void dispatchChange(boolean value) {
        synchronized (listeners) {
            // Iterating a copy lets a listener add or remove listeners during its callback without
            // a ConcurrentModificationException; null entries are skipped.
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                if(listener != null){
                    listener.onChanged(value);
                }
            }
        }
    }

    public static void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

}
