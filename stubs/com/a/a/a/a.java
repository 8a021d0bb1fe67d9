/*
 * Stand-in for the app's obfuscated streaming JSON reader, which is not in the tree. It hands on to
 * Gson's JsonReader and adds the letter names the scene library calls, and a listener that is told
 * how many characters have been consumed from the input.
 */
package com.a.a.a;

import com.google.gson.stream.JsonReader;
import com.velveria.tftpad.library.collada.TimeListener;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class a extends JsonReader {

    private final CountingReader input;

    public a(Reader in) {
        this(new CountingReader(in));
    }

    private a(CountingReader in) {
        super(in);
        input = in;
    }

    public final boolean a() { return isLenient(); }
    public final void a(boolean lenient) { setLenient(lenient); }
    public final void a(TimeListener listener) { input.listener = listener; }
    public final void b() throws IOException { beginArray(); }
    public final void c() throws IOException { endArray(); }
    public final void d() throws IOException { beginObject(); }
    public final void e() throws IOException { endObject(); }
    public final boolean f() throws IOException { return hasNext(); }
    public final b g() throws IOException { return b.valueOf(peek().name()); }
    public final String h() throws IOException { return nextName(); }
    public final String i() throws IOException { return nextString(); }
    public final boolean j() throws IOException { return nextBoolean(); }
    public final float k() throws IOException { return (float) nextDouble(); }
    public final double l() throws IOException { return nextDouble(); }
    public final int m() throws IOException { return nextInt(); }
    public final void n() throws IOException { skipValue(); }

    private static final class CountingReader extends FilterReader {
        TimeListener listener;
        private long consumed;

        CountingReader(Reader in) {
            super(in);
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            int count = super.read(buffer, offset, length);
            if (count > 0) {
                consumed += count;
                if (listener != null) listener.update(consumed);
            }
            return count;
        }
    }
}
