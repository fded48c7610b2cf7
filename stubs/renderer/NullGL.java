/*
 * Stand-in for the GPU: a javax.microedition.khronos.opengles.GL10 whose calls do nothing and
 * return defaults, except that glGen* hands out fresh names. The host hands it to libGDX's Android
 * graphics in place of the GL that a device's GL thread would pass.
 */
package renderer;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class NullGL {

    private NullGL() {
    }

    public static GL10 create() {
        final AtomicInteger names = new AtomicInteger();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("glGen")) {
                        int count = (Integer) args[0];
                        for (int i = 0; i < count; i++) {
                            if (args[1] instanceof IntBuffer) ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, names.incrementAndGet());
                            else ((int[]) args[1])[(Integer) args[2] + i] = names.incrementAndGet();
                        }
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    // glGetString gives null here and glGetIntegerv leaves its array untouched,
                    // where a real GL reports strings and limits.
                    return null;
                });
    }
}
