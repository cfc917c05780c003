/*
 * Stand-in for the GPU (stubs/): a GL10 that takes every call and draws nothing. It answers the
 * queries the code makes (glGetIntegerv, glGenTextures, glGetString, glGetError), keeps the last
 * arguments of each call and the calls of the current frame, and counts the draw calls
 * (glDrawArrays, glDrawElements) of the current frame.
 */
package stubs.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class StubGL implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	/** Last arguments of each GL method called. */
	public final Map<String, Object[]> last = new HashMap<String, Object[]>();
	/** The calls since the last beginFrame, in order: { name, arguments }. */
	public final List<Object[]> calls = new ArrayList<Object[]>();
	int nextTexture = 1;

	public void beginFrame() {
		calls.clear();
	}

	/** Draw calls since the last beginFrame. */
	public int draws() {
		int n = 0;
		for (Object[] c : calls)
			if (c[0].equals("glDrawArrays") || c[0].equals("glDrawElements"))
				n++;
		return n;
	}

	public Object invoke(Object proxy, Method m, Object[] a) {
		String name = m.getName();
		if (name.equals("toString"))
			return "StubGL";
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("equals"))
			return proxy == a[0];
		last.put(name, a);
		calls.add(new Object[] { name, a });
		if (name.equals("glGenTextures")) {
			for (int i = 0; i < (Integer) a[0]; i++)
				put(a, nextTexture++, i);
		} else if (name.equals("glGetIntegerv")) {
			int pname = (Integer) a[0];
			put(a, pname == GL10.GL_MAX_LIGHTS ? 8 : pname == GL10.GL_MAX_TEXTURE_SIZE ? 2048
					: pname == GL10.GL_MAX_TEXTURE_UNITS ? 2 : 0, 0);
		} else if (name.equals("glGetString")) {
			return "StubGL";
		}
		Class<?> t = m.getReturnType();
		return t == boolean.class ? false : t == int.class ? 0 : null;
	}

	/** Writes value at index i of the call's output array (with its offset) or buffer. */
	static void put(Object[] a, int value, int i) {
		if (a[1] instanceof int[])
			((int[]) a[1])[(Integer) a[2] + i] = value;
		else
			((IntBuffer) a[1]).put(((IntBuffer) a[1]).position() + i, value);
	}
}
