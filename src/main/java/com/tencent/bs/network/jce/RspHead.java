/*
 * Response head holding two ints, ret at tag 0 and csTicketState at tag 1. Both are written every
 * time and both are optional on read.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Head of a response; csTicketState 0 ok, 1 authenticate again, other values initialise again. Tags in field order from 0. */
public final class RspHead extends JceStruct {

    public int ret = 0;
    /**
     * The default of 0 falls in the ok case of csTicketState.
     */
    public int csTicketState = 0;

    public void writeTo(JceOutputStream out) {
        out.write(ret, 0);
        out.write(csTicketState, 1);
    }

    public void readFrom(JceInputStream in) {
        ret = in.read(ret, 0, false);
        csTicketState = in.read(csTicketState, 1, false);
    }
}
