/*
 * Adapts a caller-supplied StringBuilder to the Writer API: every write and append goes straight
 * into that builder with no buffering of its own, so the builder's contents are current after each
 * call.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

public final class StringBuilderWriter extends Writer {
    /**
     * One wrapper shared by every write(char[], int, int) call instead of a new one per call.
     */
    public final CharSequenceBuffer charBuffer = new CharSequenceBuffer();
    public final StringBuilder builder;

    public StringBuilderWriter(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final Writer append(CharSequence csq) throws IOException {
        builder.append(csq);
        return this;
    }

    @Override
    public final void close() throws IOException {
        if ((Object) builder instanceof Closeable) {
            ((Closeable) (Object) builder).close();
        }
    }

    @Override
    public final void flush() throws IOException {
        if ((Object) builder instanceof Flushable) {
            ((Flushable) (Object) builder).flush();
        }
    }

    @Override
    public final void write(char[] cbuf, int off, int len) throws IOException {
        CharSequenceBuffer buffer = charBuffer;
        buffer.chars = cbuf;
        buffer.source = null;
        // StringBuilder.append(CharSequence, start, end) takes an end index, hence off + len.
        builder.append(buffer, off, off + len);
    }

    @Override
    public final Writer append(CharSequence csq, int start, int end) throws IOException {
        builder.append(csq, start, end);
        return this;
    }

    @Override
    public final void write(String str, int off, int len) throws IOException {
        // A null string throws NullPointerException here.
        Objects.requireNonNull(str);
        builder.append(str, off, off + len);
    }

    @Override
    public final void write(int c) throws IOException {
        // The char cast keeps only the low 16 bits of c.
        builder.append((char) c);
    }
}
