/*
 * Holds the integer error codes given to listeners. Local failures use negative values. Service,
 * parameter, file, app and printer errors are offsets from the remote-exception base 0x0100.
 */
package com.dralero.cpay.midsdk.dev.common.exception;

public class ErrorCode {

    public final static int ERR_UNKNOWN = -1;           //未知错误
    public final static int ERR_UNDEFINED = -2;         //接口未定义
    public final static int ERR_REMOTE_EXP = 0x0100;    //远程服务异常
    public final static int ERR_PARAMS_ERROR = ERR_REMOTE_EXP + 1;   //参数错误
    public final static int ERR_FILE_NOT_EXISTS  = ERR_REMOTE_EXP + 2;   //文件不存在
    public final static int ERR_APP_NOT_INSTALLED  = ERR_REMOTE_EXP + 3; //应用未安装


    public static class PRINTER_ERROR {
        /**
         * Equals 0x0100 + 0x0101 = 0x0201, which keeps it apart from the base codes 0x0100 to
         * 0x0103.
         */
        public static final int ERR_NO_PAPER = ERR_REMOTE_EXP + 0x0000101;
    }

    public static class PINPAD_ERROR{

    }


}
