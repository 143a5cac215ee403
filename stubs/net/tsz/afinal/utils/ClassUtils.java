// Stand-in for afinal (net.tsz.afinal, not served): the table name FinalDb uses for an entity class.
package net.tsz.afinal.utils;

public class ClassUtils {

    /** The full class name with '.' replaced by '_'. */
    public static String getTableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }
}
