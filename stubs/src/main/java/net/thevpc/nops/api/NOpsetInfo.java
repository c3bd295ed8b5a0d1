// Stand-in for the maker's opset description: the folder its actions are listed under.
package net.thevpc.nops.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NOpsetInfo {

    String folder();
}
