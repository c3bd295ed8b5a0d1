// Stand-in for the maker's mark of an action that a user can pick and run.
package net.thevpc.nops.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NOpsAction {

    String label() default "";

    String[] dependsOn() default {};

    String[] tags() default {};
}
