package net.landano.chatreworked.client.compat.raised;

import java.lang.reflect.Method;

public final class RaisedCompat {
    private static final String CHAT_LAYER = "minecraft:chat";
    private static final Method GET_X;
    private static final Method GET_Y;
    private static boolean disabled;

    static {
        // Both stay null if the class or either method is not found, and get then returns 0 for
        // that offset.
        Method getX = null;
        Method getY = null;
        try {
            Class<?> api = Class.forName("dev.yurisuika.raised.api.RaisedApi");
            getX = api.getMethod("getX", String.class);
            getY = api.getMethod("getY", String.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        GET_X = getX;
        GET_Y = getY;
    }

    private RaisedCompat() {
    }

    public static int chatX() {
        return get(GET_X);
    }

    public static int chatY() {
        return get(GET_Y);
    }

    private static int get(Method method) {
        if (disabled || method == null) {
            return 0;
        }

        try {
            return (Integer) method.invoke(null, CHAT_LAYER);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // One shared flag: after any failed call, both chatX and chatY return 0 for the rest
            // of the session.
            disabled = true;
            return 0;
        }
    }
}
