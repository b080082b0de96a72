/*
 * Reflection helpers that return null instead of throwing when a class cannot be found or an
 * instance cannot be built.
 */
package ralleza.util;

import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClassTool {

    private static Log log = LogFactory.getLog(ClassTool.class);

    public static Class<?> getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 使用与参数匹配的构造函数创建实例，失败返回null
     */
    public static Object newInstance(Class<?> c, Object[] args) {
        // Public constructors are tried in the order the reflection API returns them, and the
        // first one that fits and builds an object wins.
        for (Constructor<?> con : c.getConstructors()) {
            Class<?>[] types = con.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean fit = true;
            for (int i = 0; i < types.length && fit; i++) {
                // A null fits any reference parameter. A primitive parameter never fits a non-null
                // argument, because isInstance on a primitive class is false.
                fit = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
            }
            if (fit) {
                try {
                    return con.newInstance(args);
                } catch (Exception e) {
                    // A constructor that throws is logged, and the remaining constructors are
                    // still tried.
                    log.error(e.getMessage(), e);
                }
            }
        }
        return null;
    }
}
