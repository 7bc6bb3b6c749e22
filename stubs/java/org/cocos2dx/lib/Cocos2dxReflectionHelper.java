/* Stand-in for the Cocos2d-x engine's reflection helper: null when a lookup fails. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {
    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(final Class aClass, final String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(aClass);
        } catch (Exception e) {
            Log.e("Cocos2dxReflectionHelper", "can not find " + constantName + " in " + aClass.getName());
            return null;
        }
    }

    /**
     * Any exception, even from a null instance, gives null here; Cocos2d-x lets non-reflection
     * exceptions through.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(final Object instance, final String methodName, final Class[] parameterTypes, final Object[] parameters) {
        try {
            return (T) instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
        } catch (Exception e) {
            Log.e("Cocos2dxReflectionHelper", "call " + methodName + " failed: " + e);
            return null;
        }
    }
}
