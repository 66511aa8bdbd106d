package com.zalvirix.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES: it accepts every call and renders nothing. Only
 * glGenTextures and glGenBuffers give something back, a new name for each slot they fill.
 */
public class StandInGL {

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				new InvocationHandler() {
					private int nextName = 1;

					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if ((name.equals("glGenTextures") || name.equals("glGenBuffers")) && args[1] instanceof int[]) {
							int[] names = (int[]) args[1];
							int offset = (Integer) args[2];
							for (int i = 0; i < (Integer) args[0]; i++) {
								names[offset + i] = nextName++;
							}
						}
						Class<?> type = method.getReturnType();
						if (type == boolean.class) {
							return false;
						}
						if (type.isPrimitive() && type != void.class) {
							return 0;
						}
						return null;
					}
				});
	}
}
