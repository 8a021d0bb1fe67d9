/*
 * Stand-in for the app's obfuscated streaming JSON reader, which is not in the tree. It is Gson's
 * JsonReader with the two members the scene library calls that Gson's lacks: a float read, and a
 * listener that is told how many characters have been consumed from the input.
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

    public final void setListener(TimeListener listener) { input.listener = listener; }
    public final float nextFloat() throws IOException { return (float) nextDouble(); }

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
