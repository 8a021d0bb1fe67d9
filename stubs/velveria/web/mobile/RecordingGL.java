/*
 * Stand-in for the device's OpenGL ES 1.1 driver, which no machine here has: a GL10/GL11 that
 * draws nothing and records each call. It keeps the modelview and projection matrix stacks, so
 * glGetFloatv answers a real matrix and each recorded call carries the modelview it ran under, and
 * it hands out non-zero texture names.
 */
package velveria.web.mobile;

import android.opengl.Matrix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class RecordingGL implements InvocationHandler {

    /** One GL call: its name, its arguments (arrays copied) and the modelview it ran under. */
    public static final class Call {
        public final String name;
        public final Object[] args;
        public final float[] modelView;

        Call(String name, Object[] args, float[] modelView) {
            this.name = name;
            this.args = args;
            this.modelView = modelView;
        }
    }

    public final List<Call> calls = new ArrayList<Call>();
    private final Deque<float[]> modelView = new ArrayDeque<float[]>();
    private final Deque<float[]> projection = new ArrayDeque<float[]>();
    private Deque<float[]> current = modelView;
    private int nextTexture = 1;

    public RecordingGL() {
        modelView.push(identity());
        projection.push(identity());
    }

    public GL11 gl() {
        return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] {GL11.class}, this);
    }

    /** The calls of one name, in order. */
    public List<Call> calls(String name) {
        List<Call> result = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.name.equals(name)) result.add(call);
        }
        return result;
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    private void multiply(float[] m, int offset) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, current.peek(), 0, m, offset);
        current.pop();
        current.push(result);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "RecordingGL";
        }
        Object[] copy = args == null ? new Object[0] : args.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof float[]) copy[i] = ((float[]) copy[i]).clone();
            if (copy[i] instanceof int[]) copy[i] = ((int[]) copy[i]).clone();
        }
        calls.add(new Call(name, copy, modelView.peek().clone()));
        float[] m = new float[16];
        // Only the calls named below change state: glTranslatef, glRotatef, glScalef and
        // glLoadMatrixf fall to default and leave the matrix unchanged, while OpenGL ES applies
        // them.
        switch (name) {
            case "glMatrixMode":
                current = (Integer) args[0] == GL10.GL_PROJECTION ? projection : modelView;
                break;
            case "glLoadIdentity":
                current.pop();
                current.push(identity());
                break;
            case "glPushMatrix":
                current.push(current.peek().clone());
                break;
            case "glPopMatrix":
                // Popping the last matrix is ignored here, while OpenGL ES records a
                // stack-underflow error.
                if (current.size() > 1) current.pop();
                break;
            case "glMultMatrixf":
                multiply((float[]) args[0], (Integer) args[1]);
                break;
            case "glFrustumf":
                Matrix.frustumM(m, 0, (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3], (Float) args[4], (Float) args[5]);
                multiply(m, 0);
                break;
            case "glOrthof":
                Matrix.orthoM(m, 0, (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3], (Float) args[4], (Float) args[5]);
                multiply(m, 0);
                break;
            case "glGetFloatv":
                // Any pname other than the projection matrix gets the modelview, while OpenGL ES
                // returns the state asked for.
                float[] source = (Integer) args[0] == GL11.GL_PROJECTION_MATRIX ? projection.peek() : modelView.peek();
                System.arraycopy(source, 0, (float[]) args[1], (Integer) args[2], 16);
                break;
            case "glGenTextures":
                int[] names = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = nextTexture++;
                break;
            default:
                break;
        }
        // Boolean answers are false and int answers 0, so glGetError always reports no error.
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == String.class) return "";
        return null;
    }
}
