/*
 * Turns numeric printer status codes from two sources into one enum: cpayCodeMapEnum reads the
 * cpay codes, lklCodeMapEnum the lkl codes. Both fall back to UNKNOWN_EXCEPTION for any unlisted
 * code, so neither returns null.
 */
package com.dralero.cpay.midsdk.dev.define.printer;

public enum EnumPrinterStatus {
    OK, BUSY, OVER_HEATER, NO_PAPER, CMD_ERROR, LOW_MEMORY, LOW_BATTERY, UNKNOWN_EXCEPTION;

    /**
     * Codes are hexadecimal: 0x1010 gives LOW_MEMORY while 0x1011 and 0x1012 match no case and
     * give UNKNOWN_EXCEPTION; 0x1006 and 0x1007 both give OVER_HEATER.
     */
    public static EnumPrinterStatus cpayCodeMapEnum(int code) {
        EnumPrinterStatus status = null;
        switch (code) {
            case 0x0000:
                status = OK;
                break; // no error
            case 0x1003:
                status = BUSY;
                break; // the printer is busy
            case 0x1006:
            case 0x1007:
                status = OVER_HEATER;
                break; //Print over temperature
            case 0x1008:
                status = NO_PAPER;
                break; // paper out state
            case 0x1009:
                status = CMD_ERROR;
                break; // command parsing error
            case 0x1010:
                status = LOW_MEMORY;
                break;
            case 0x1013:
                status = LOW_BATTERY;
                break;
        }
        if (status == null)
            status = UNKNOWN_EXCEPTION;//unknown error
        return status;
    }

    /**
     * Recognises only 0 (OK) and 1 (NO_PAPER); any other code, e.g. 2, yields UNKNOWN_EXCEPTION,
     * so BUSY and the other states never come from this mapping.
     */
    public static EnumPrinterStatus lklCodeMapEnum(int code) {
        EnumPrinterStatus status = null;
        switch (code) {
            case 0:
                status = OK;
                break;
            case 1:
                status = NO_PAPER;
                break;
        }
        if (status == null)
            status = UNKNOWN_EXCEPTION;
        return status;
    }
}
