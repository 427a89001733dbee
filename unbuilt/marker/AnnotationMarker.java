/*
 * Empty annotation for parameters, methods and fields, with default class retention.
 */
package marker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@eg.d_2
@Target({ElementType.PARAMETER
    , ElementType.METHOD
    , ElementType.FIELD
})
public @interface AnnotationMarker {

}
