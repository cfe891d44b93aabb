// Stand-in for the native side of the Zaltero PDF SDK (libfsdk_android), which no registry serves.
package stubs.zaltero;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Writes the out-parameters of the SDK's native methods: the boxed Integer or Long that the Java
 * side makes with "new" and reads back after the call, as the native code does through JNI.
 */
final class NativeOut {

    private static final Unsafe UNSAFE;
    private static final long INTEGER_VALUE;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
            INTEGER_VALUE = UNSAFE.objectFieldOffset(Integer.class.getDeclaredField("value"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private NativeOut() {
    }

    static void set(Integer out, int value) {
        UNSAFE.putInt(out, INTEGER_VALUE, value);
    }
}
