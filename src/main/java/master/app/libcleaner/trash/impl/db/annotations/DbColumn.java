/*
 * Marks a field with its database column name and stored data type, kept at runtime so reflection
 * can read it.
 */
package master.app.libcleaner.trash.impl.db.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DbColumn {
    String columnName();
    Type type();
}
