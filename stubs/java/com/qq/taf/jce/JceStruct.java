/*
 * Stand-in for the JCE runtime's JceStruct (outside code): a struct that writes and
 * reads its fields by tag in the tag-type-value format of JceOutputStream/JceInputStream.
 */
package com.qq.taf.jce;

public abstract class JceStruct implements java.io.Serializable {
    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);
}
