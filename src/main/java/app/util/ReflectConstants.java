/*
 * Reflection helpers for creating an object by class name with a fallback supplier, and for
 * mapping an int value back to the name of a static final field declared in a given class. Name
 * lookups go through one shared ConstantNameCache, which scans a class's int and long constants on
 * first use and keeps the value-to-name map for later calls.
 */
package app.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ReflectConstants {

    private static final ConstantNameCache cache = new ConstantNameCache();

    static List listStaticFinalFields(Class cls) {
        return collectStaticFinalFields(cls);
    }

    /**
     * When the class exists, newInstance2 may still return null, for example if it has no public
     * no-arg constructor; the supplier is used only when the class is not found.
     */
    public static Object newInstanceOrDefault(String className, CollectionQuery.Supplier defaultSupplier) {
        if (classExists(className)) {
            return ReflectConstants.newInstance2(className);
        } else {
            return defaultSupplier.apply();
        }
    }

    /**
     * getConstructor needs a public no-arg constructor; any failure is printed and null is
     * returned.
     */
    public static Object newInstance2(String className) {
        try {
            Class<?> elementClass = Class.forName(className);
            Constructor<?> constructor = elementClass.getConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String nameOfConstant(Class cls, int constValue) {
        return cache.getConstantName(cls, constValue);
    }

    private static List collectStaticFinalFields(Class cls) {
        // getDeclaredFields covers only this class, so constants inherited from superclasses or
        // interfaces are not listed.
        Field[] fields = cls.getDeclaredFields();
        List finalFields = new ArrayList();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
                finalFields.add(field);
            }
        }
        return finalFields;
    }

    /**
     * Class.forName(String) also initializes the class, so static initializers run on the first
     * successful check.
     */
    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    private static class ConstantNameCache {

        private final Map<Class, Map<Integer, String>> constantNames = new HashMap<>();

        /**
         * Only int and long fields are kept; a long is cast to int, keeping its low 32 bits, so
         * 0x100000005L maps to 5. When two fields share a value, the later one in
         * getDeclaredFields order overwrites the earlier name.
         */
        private void cacheConstants(Class cls) {
            Map<Integer, String> value = new HashMap<>();
            try {
                List fields = ReflectConstants.listStaticFinalFields(cls);
                for (Iterator iter = fields.iterator(); iter.hasNext(); ) {
                    Field f = (Field) iter.next();

                    if (f.getType() == int.class) {
                        f.setAccessible(true);
                        int iValue = f.getInt(null);
                        value.put(iValue, f.getName());
                    } else if (f.getType() == long.class) {
                        f.setAccessible(true);
                        long lValue = f.getLong(null);
                        value.put((int) lValue, f.getName());
                    }
                }
            } catch (Exception e) {
            }
            // Stored even when an exception cut the scan short, so a partial map is cached and the
            // class is not scanned again.
            constantNames.put(cls, value);
        }

        /**
         * Returns "" rather than null when the value has no named constant.
         */
        public String getConstantName(Class cls, int constValue) {
            if (!constantNames.containsKey(cls)) {
                cacheConstants(cls);
            }
            Map<Integer, String> names = constantNames.get(cls);
            if (names != null) {
                String name = names.get(Integer.valueOf(constValue));
                if (name != null) {
                    return name;
                }
            }
            return "";
        }

    }

}
