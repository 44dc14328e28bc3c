/*
 * Stand-in for the GPU: Android's EGL entry point, which would create the native EGL, replaced on the test
 * class path. getEGL() hands out an EGL10 and gl() a GL10 that draw nothing, answer every call with false, 0 or
 * null, give each generated texture a name, and record each call in CALLS, with the size of an uploaded texture
 * and the index count of a draw.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {

	public static final List<String> CALLS = new ArrayList<String>();

	private static final EGL EGL = stand(EGL10.class);

	public static EGL getEGL() {
		return EGL;
	}

	public static GL10 gl() {
		return stand(GL10.class);
	}

	private static <T> T stand(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String call = method.getName();
			if (call.equals("glTexImage2D")) {
				call += " " + args[3] + "x" + args[4];
			} else if (call.equals("glDrawElements")) {
				call += " " + args[1];
			} else if (call.equals("glGenTextures")) {
				((IntBuffer) args[1]).put(0, CALLS.size() + 1);
			}
			CALLS.add(call);
			Class<?> result = method.getReturnType();
			return result == boolean.class ? false : result == int.class ? 0 : null;
		}));
	}
}
