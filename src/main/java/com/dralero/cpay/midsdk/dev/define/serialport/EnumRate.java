/*
 * Lists serial baud rates from 115200 down to 300. Each constant carries its rate in bits per
 * second as an int, which getValue returns, for example 9600 for R9600.
 */
package com.dralero.cpay.midsdk.dev.define.serialport;

public enum EnumRate {

    /**
     *  波特率为115200
     */
    R115200(115200),

    /**
     *  波特率为 38400
     */
    R38400(38400),

    /**
     *  波特率为 19200
     */
    R19200(19200),

    /**
     *  波特率为 9600
     */
    R9600(9600),

    /**
     *  波特率为 4800
     */
    R4800(4800),

    /**
     *  波特率为 2400
     */
    R2400(2400),

    /**
     *  波特率为 1200
     */
    R1200(1200),

    /**
     *  波特率为 300
     */
    R300(300);

    private int value = 0;

    private EnumRate(int val){
        this.value = val;
    }

    /**
     *  枚举的值
     * @return int
     */
    public int getValue(){
        return this.value;
    }
}
