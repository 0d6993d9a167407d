/*
 * Stand-in for PermissionsDispatcher's @RuntimePermissions (no registry serves the library):
 * the marker annotation alone; the code uses no generated permission calls.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
