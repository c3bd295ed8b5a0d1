// Stand-in for the maker's mark of a method run once before any action of its opset.
package net.thevpc.nops.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NOpsBeforeAllAction {
}
