// Stand-in: the framework interface that Fresco 1.x uses and android-all 15 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
