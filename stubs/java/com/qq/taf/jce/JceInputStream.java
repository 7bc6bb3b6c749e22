/*
 * Stand-in for the JCE runtime's JceInputStream (outside code): reads the fields that
 * JceOutputStream writes, by tag. Tags come in rising order; fields of lower tags that nobody
 * asks for are skipped. An absent optional field gives the default passed in (null for objects),
 * an absent required one a JceDecodeException. Lists and maps are read shaped like the sample.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer bb;
    private Charset charset = Charset.forName("UTF-8");
    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        bb = ByteBuffer.wrap(data);
    }

    public void setServerEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    /** Reads a head at the current position; returns its length in bytes. */
    private int readHead(ByteBuffer b) {
        int first = b.get() & 0xFF;
        headType = first & 0x0F;
        headTag = first >> 4;
        if (headTag == 15) {
            headTag = b.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field of the tag; false (position unchanged) if it is not there. */
    private boolean skipToTag(int tag) {
        try {
            while (bb.hasRemaining()) {
                int len = readHead(bb.duplicate());
                if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
                    return false;
                }
                bb.position(bb.position() + len);
                if (headTag == tag) {
                    return true;
                }
                skipField(headType);
            }
        } catch (RuntimeException e) {
            throw new JceDecodeException("bad buffer: " + e);
        }
        return false;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new JceDecodeException("required tag " + tag + " not found");
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE: bb.position(bb.position() + 1); break;
            case JceOutputStream.SHORT: bb.position(bb.position() + 2); break;
            case JceOutputStream.INT: case JceOutputStream.FLOAT: bb.position(bb.position() + 4); break;
            case JceOutputStream.LONG: case JceOutputStream.DOUBLE: bb.position(bb.position() + 8); break;
            case JceOutputStream.STRING1: bb.position(bb.position() + (bb.get() & 0xFF)); break;
            case JceOutputStream.STRING4: bb.position(bb.position() + bb.getInt()); break;
            case JceOutputStream.MAP: {
                int n = readInt(0, 0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead(bb);
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.LIST: {
                int n = readInt(0, 0, true);
                for (int i = 0; i < n; i++) {
                    readHead(bb);
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST: {
                readHead(bb);
                bb.position(bb.position() + readInt(0, 0, true));
                break;
            }
            case JceOutputStream.STRUCT_BEGIN: skipStruct(); break;
            case JceOutputStream.ZERO: break;
            default: throw new JceDecodeException("bad type " + type);
        }
    }

    private void skipStruct() {
        while (true) {
            readHead(bb);
            if (headType == JceOutputStream.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    /**
     * Accepts every integer type for every width and narrows by cast: an INT field of 300 read as
     * byte gives 44. The JCE runtime throws a type mismatch when the stored type is wider than the
     * one asked for, such as LONG for read(int).
     */
    private long readNumber(long def, int tag, boolean required) {
        if (!find(tag, required)) {
            return def;
        }
        switch (headType) {
            case JceOutputStream.ZERO: return 0;
            case JceOutputStream.BYTE: return bb.get();
            case JceOutputStream.SHORT: return bb.getShort();
            case JceOutputStream.INT: return bb.getInt();
            case JceOutputStream.LONG: return bb.getLong();
            default: throw new JceDecodeException("tag " + tag + ": type " + headType + " is no integer");
        }
    }

    private int readInt(int def, int tag, boolean required) {
        return (int) readNumber(def, tag, required);
    }

    public boolean read(boolean def, int tag, boolean required) {
        return readNumber(def ? 1 : 0, tag, required) != 0;
    }

    public byte read(byte def, int tag, boolean required) {
        return (byte) readNumber(def, tag, required);
    }

    public short read(short def, int tag, boolean required) {
        return (short) readNumber(def, tag, required);
    }

    public int read(int def, int tag, boolean required) {
        return (int) readNumber(def, tag, required);
    }

    public long read(long def, int tag, boolean required) {
        return readNumber(def, tag, required);
    }

    /**
     * Reads four bytes for any type except ZERO. The JCE runtime throws a type mismatch unless the
     * field is FLOAT or ZERO.
     */
    public float read(float def, int tag, boolean required) {
        if (!find(tag, required)) {
            return def;
        }
        return headType == JceOutputStream.ZERO ? 0f : bb.getFloat();
    }

    /**
     * Any type other than FLOAT and ZERO is read as eight bytes. The JCE runtime accepts only
     * ZERO, FLOAT and DOUBLE here and throws on the rest.
     */
    public double read(double def, int tag, boolean required) {
        if (!find(tag, required)) {
            return def;
        }
        if (headType == JceOutputStream.FLOAT) {
            return bb.getFloat();
        }
        return headType == JceOutputStream.ZERO ? 0d : bb.getDouble();
    }

    public String readString(int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = bb.get() & 0xFF;
        } else if (headType == JceOutputStream.STRING4) {
            len = bb.getInt();
        } else {
            throw new JceDecodeException("tag " + tag + " is no string");
        }
        if (len < 0 || len > bb.remaining()) {
            throw new JceDecodeException("string length " + len);
        }
        byte[] b = new byte[len];
        bb.get(b);
        return new String(b, charset);
    }

    public String read(String def, int tag, boolean required) {
        String s = readString(tag, required);
        return s == null ? def : s;
    }

    public byte[] read(byte[] def, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType == JceOutputStream.SIMPLE_LIST) {
            readHead(bb);
            int len = readInt(0, 0, true);
            if (len < 0 || len > bb.remaining()) {
                throw new JceDecodeException("byte[] length " + len);
            }
            byte[] b = new byte[len];
            bb.get(b);
            return b;
        }
        if (headType == JceOutputStream.LIST) {
            int n = readInt(0, 0, true);
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                b[i] = read((byte) 0, 0, true);
            }
            return b;
        }
        throw new JceDecodeException("tag " + tag + " is no byte[]");
    }

    /** Reads a struct of the sample's class. */
    public JceStruct read(JceStruct sample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw new JceDecodeException("tag " + tag + " is no struct");
        }
        JceStruct s;
        try {
            s = sample.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot make " + sample.getClass().getName());
        }
        s.readFrom(this);
        skipStruct();
        return s;
    }

    /** Reads a value shaped like the sample: a boxed number, string, byte[], struct, list or map. */
    public Object read(Object sample, int tag, boolean required) {
        if (sample instanceof byte[]) {
            return read((byte[]) sample, tag, required);
        } else if (sample instanceof JceStruct) {
            return read((JceStruct) sample, tag, required);
        } else if (sample instanceof String) {
            return readString(tag, required);
        } else if (sample instanceof Map) {
            return readMap((Map<?, ?>) sample, tag, required);
        } else if (sample instanceof List) {
            return readList((List<?>) sample, tag, required);
        } else if (sample instanceof Boolean || sample instanceof Byte || sample instanceof Short
                || sample instanceof Integer || sample instanceof Long) {
            if (!find(tag, required)) {
                return null;
            }
            bb.position(bb.position() - (headTag >= 15 ? 2 : 1));
            long v = readNumber(0, tag, true);
            if (sample instanceof Boolean) {
                return v != 0;
            } else if (sample instanceof Byte) {
                return (byte) v;
            } else if (sample instanceof Short) {
                return (short) v;
            } else if (sample instanceof Integer) {
                return (int) v;
            }
            return v;
        } else if (sample instanceof Float) {
            return find(tag, required) ? unread(tag).read(0f, tag, true) : null;
        } else if (sample instanceof Double) {
            return find(tag, required) ? unread(tag).read(0d, tag, true) : null;
        }
        throw new JceDecodeException("cannot read like " + (sample == null ? "null" : sample.getClass().getName()));
    }

    private JceInputStream unread(int tag) {
        bb.position(bb.position() - (headTag >= 15 ? 2 : 1));
        return this;
    }

    private Map<Object, Object> readMap(Map<?, ?> sample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.MAP) {
            throw new JceDecodeException("tag " + tag + " is no map");
        }
        int n = readInt(0, 0, true);
        HashMap<Object, Object> m = new HashMap<Object, Object>();
        if (n > 0 && sample.isEmpty()) {
            throw new JceDecodeException("map sample is empty");
        }
        Map.Entry<?, ?> e = n > 0 ? sample.entrySet().iterator().next() : null;
        for (int i = 0; i < n; i++) {
            Object k = read(e.getKey(), 0, true);
            Object v = read(e.getValue(), 1, true);
            m.put(k, v);
        }
        return m;
    }

    private ArrayList<Object> readList(List<?> sample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.LIST) {
            throw new JceDecodeException("tag " + tag + " is no list");
        }
        int n = readInt(0, 0, true);
        if (n < 0 || n > bb.remaining()) {
            throw new JceDecodeException("list length " + n);
        }
        if (n > 0 && sample.isEmpty()) {
            throw new JceDecodeException("list sample is empty");
        }
        ArrayList<Object> l = new ArrayList<Object>(n);
        for (int i = 0; i < n; i++) {
            l.add(read(sample.get(0), 0, true));
        }
        return l;
    }
}
