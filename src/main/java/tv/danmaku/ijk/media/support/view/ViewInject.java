/*
 * A runtime-visible field annotation naming a view's resource id, with an optional parent id name
 * that is empty by default.
 */
package tv.danmaku.ijk.media.support.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject
{
    String value();

    public abstract String parent() default "";

}
