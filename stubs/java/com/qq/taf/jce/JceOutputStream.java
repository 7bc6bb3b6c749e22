/*
 * Stand-in for the JCE runtime's JceOutputStream (outside code). Each field is a head
 * (tag in the high four bits, type in the low four; tags from 15 on take one more byte) and a
 * big-endian value; integers take the smallest type that holds them, zero has no value bytes.
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final byte BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6,
            STRING4 = 7, MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12,
            SIMPLE_LIST = 13;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /**
     * UTF-8 is the default encoding in this stub, unlike the JCE runtime's JceOutputStream, whose
     * strings are encoded as GBK until setServerEncoding changes it.
     */
    private Charset charset = Charset.forName("UTF-8");

    public void setServerEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    public byte[] toByteArray() {
        return buf.toByteArray();
    }

    void writeHead(byte type, int tag) {
        if (tag < 15) {
            buf.write((tag << 4) | type);
        } else {
            buf.write(0xF0 | type);
            buf.write(tag);
        }
    }

    private void raw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            buf.write((int) (v >>> (8 * i)));
        }
    }

    public void write(boolean v, int tag) {
        write((byte) (v ? 1 : 0), tag);
    }

    public void write(byte v, int tag) {
        if (v == 0) {
            writeHead(ZERO, tag);
        } else {
            writeHead(BYTE, tag);
            buf.write(v);
        }
    }

    public void write(short v, int tag) {
        if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
            write((byte) v, tag);
        } else {
            writeHead(SHORT, tag);
            raw(v, 2);
        }
    }

    public void write(int v, int tag) {
        if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
            write((short) v, tag);
        } else {
            writeHead(INT, tag);
            raw(v, 4);
        }
    }

    public void write(long v, int tag) {
        if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            write((int) v, tag);
        } else {
            writeHead(LONG, tag);
            raw(v, 8);
        }
    }

    public void write(float v, int tag) {
        writeHead(FLOAT, tag);
        raw(Float.floatToIntBits(v), 4);
    }

    public void write(double v, int tag) {
        writeHead(DOUBLE, tag);
        raw(Double.doubleToLongBits(v), 8);
    }

    public void write(String s, int tag) {
        byte[] b = s.getBytes(charset);
        if (b.length > 255) {
            writeHead(STRING4, tag);
            raw(b.length, 4);
        } else {
            writeHead(STRING1, tag);
            buf.write(b.length);
        }
        buf.write(b, 0, b.length);
    }

    public void write(byte[] b, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        write(b.length, 0);
        buf.write(b, 0, b.length);
    }

    public void write(JceStruct s, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        s.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public <K, V> void write(Map<K, V> m, int tag) {
        writeHead(MAP, tag);
        write(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Map.Entry<K, V> e : m.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    public <T> void write(Collection<T> c, int tag) {
        writeHead(LIST, tag);
        write(c == null ? 0 : c.size(), 0);
        if (c != null) {
            for (T o : c) {
                write(o, 0);
            }
        }
    }

    /** Writes a boxed value, string, byte array, struct, map or collection by its class. */
    @SuppressWarnings("unchecked")
    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Map) {
            write((Map<Object, Object>) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<Object>) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
