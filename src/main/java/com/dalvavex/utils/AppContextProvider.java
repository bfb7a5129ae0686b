package com.dalvavex.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class AppContextProvider {

    /** The running Application, taken from ActivityThread when nothing has set a context yet. */
    public static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a (possibly private) field of the object or of one of its super classes. */
    public static Object getField(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name + " in " + object.getClass().getName());
    }
}
