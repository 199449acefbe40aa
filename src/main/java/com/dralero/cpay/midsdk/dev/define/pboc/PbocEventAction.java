/*
 * Defines the broadcast action names and the extra keys that PBOC events are sent with.
 * getAllActions registers every one of the sixteen action constants in a single IntentFilter. Each
 * key constant's value is identical to its own name.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import android.content.IntentFilter;

/**
 * Names of the broadcast actions and of the extra keys sent with them. The split literals are
 * compile-time constants that join into one string, e.g. ACTION_REQUEST_AMOUNT is
 * "com.dralero.cpay.sdk.action.PBOC.REQUEST_AMOUNT", so receivers must match that full text.
 */
public class PbocEventAction {

    /**
     * 广播类型
     */
    public static final String ACTION_REQUEST_AMOUNT = "com.dralero.cpay.sdk.action" +
            ".PBOC.REQUEST_AMOUNT";
    /**
     * Written as one literal rather than split, but it follows the same
     * com.dralero.cpay.sdk.action.PBOC prefix as the other actions.
     */
    public static final String ACTION_REQUEST_TIPS_CONFIRM = "com.dralero.cpay.sdk.action.PBOC.REQUEST_TIPS_CONFIRM";
    /**
     * Senders and receivers must use these constants instead of retyping the text. A one-character
     * difference stops a broadcast from matching the filter.
     */
    public static final String ACTION_REQUEST_AID_SELECT = "com.dralero.cpay.sdk" +
            ".action.PBOC.REQUEST_AID_SELECT";
    public static final String ACTION_REQUEST_EC_TIPS_CONFIRM = "com.dralero.cpay" +
            ".sdk.action.PBOC.REQUEST_EC_TIPS_CONFIRM";
    public static final String ACTION_REQUEST_CARD_INFO_CONFIRM = "com.dralero" +
            ".cpay.sdk.action.PBOC.REQUEST_CARD_INFO_CONFIRM";
    public static final String ACTION_REQUEST_PIN = "com.dralero" +
            ".cpay.sdk.action.PBOC.REQUEST_PIN";
    public static final String ACTION_REQUEST_USER_AUTH = "com.dralero" +
            ".cpay.sdk.action.PBOC.REQUEST_USER_AUTH";
    public static final String ACTION_REQUEST_ONLINE = "com.dralero" +
            ".cpay.sdk.action.PBOC.REQUEST_ONLINE";
    /**
     * The RETURN_ actions use the same prefix as the REQUEST_ actions, so they differ only in the
     * final segment.
     */
    public static final String ACTION_RETURN_CARD_OFFLINE_BALANCE = "com.dralero.cpay.sdk.action" +
            ".PBOC.RETURN_CARD_OFFLINE_BALANCE";
    public static final String ACTION_RETURN_CARD_TRANS_LOG = "com.dralero" +
            ".cpay.sdk.action.PBOC.RETURN_CARD_TRANS_LOG";
    public static final String ACTION_RETURN_CARD_LOAD_LOG = "com.dralero" +
            ".cpay.sdk.action.PBOC.RETURN_CARD_LOAD_LOG";

    /**
     * Any new action constant must also be added in getAllActions, or a receiver registered with
     * that filter will never get the broadcast.
     */
    public static final String ACTION_TRADE_APPROVED = "com.dralero" +
            ".cpay.sdk.action.PBOC.TRADE_APPROVED";
    public static final String ACTION_TRADE_REFUSED = "com.dralero" +
            ".cpay.sdk.action.PBOC.TRADE_REFUSED";
    public static final String ACTION_TRADE_TERMINATED = "com.dralero" +
            ".cpay.sdk.action.PBOC.TRADE_TERMINATED";

    /**
     * All actions differ only after the final dot of the shared prefix.
     */
    public static final String ACTION_NEED_CHANGE_READ_CARD_TYPE = "com.dralero" +
            ".cpay.sdk.action.PBOC.NEED_CHANGE_READ_CARD_TYPE";

    /**
     * ACTION_ERROR is the last action registered in getAllActions.
     */
    public static final String ACTION_ERROR = "com.dralero" +
            ".cpay.sdk.action.PBOC.ERROR";
    /**
     * 广播附加key
     */
    /**
     *  按照tlv方式打包paytips的是否安全输入值，EnumKeyBoardStyle
     * 值为  0 -- 2
     */
    public static final String KEY_TIPS = "KEY_TIPS";
    /**
     * Bundle类型 ，如果是aid选择，为空
     */
    public static final String KEY_AIDS = "KEY_AIDS";
    /**
     * byte 类型， PBOC的Aid选择阶段用到
     * 在进行aid选择时：第一次选择为0，第二次选择为1，上层对于多应用的卡片，最多选择一次，
     * 一次不匹配即可认为不支持选择的aid
     *
     */
    public static final String KEY_AID_SELECT_TIMES = "KEY_AID_SELECT_TIMES";
    /**
     * byte[] 类型 卡号和磁卡标记
     */
    public static final String KEY_CARD_INFO = "KEY_CARD_INFO";
    /**
     * int类型 交易结果
     */
    public static final String KEY_TRANS_RESULT = "KEY_TRANS_RESULT";
    /**
     * int类型
     * 金额确认的提示
     */
    public static final String KEY_AMT_TYPE = "KEY_AMT_TYPE";
    /**
     * String 类型 paytips的account_type
     */
    public static final String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";
    /**
     * String类型 paytips的account_no
     */
    public static final String KEY_ACCOUNT_NO = "KEY_ACCOUNT_NO";
    /**
     * String类型 paytips 的ec_info_code
     */
    public static final String KEY_FIRST_EC_CODE = "KEY_FIRST_EC_CODE";
    /**
     * String类型 paytips的ec_info_balance 与 pin一起打包，以tlv方式
     */
    public static final String KEY_FIRST_EC_BALANCE = "KEY_FIRST_EC_BALANCE";
    /**
     * String类型 paytips的ec_info_code
     */
    public static final String KEY_SECOND_EC_CODE = "KEY_SECOND_EC_CODE";
    /**
     * String类型 paytips的ec_info_balance
     */
    public static final String KEY_SECOND_EC_BALANCE = "KEY_SECOND_EC_BALANCE";


    /**
     * int类型 密码键盘类型
     */
    public static final String KEY_PIN_TYPE = "KEY_PIN_TYPE";
    /**
     * byte类型 该PIN输入是否是最后一次
     *     0：不是最后一次输入PIN 1：最后一次输入PIN
     *     当联系人输入PIN时，若联系人PIN未校验成功，且存在非接PIN，
     *     则该参数需置为1。
     *     当非接触IC卡输入PIN时，该参数必须传1
     */
    public static final String KEY_PIN_LAST_FLAG = "KEY_PIN_LAST_FLAG";
    /**
     * byte类型 密码输入最大次数
     */
    public static final String KEY_PIN_TIMES = "KEY_PIN_TIMES";

    /**
     * Bundle类型， 金额
     */
    public static final String KEY_AMOUNT = "KEY_AMOUNT";

    /**
     * String 类型
     */
    public static final String KEY_TRANS_LOG = "KEY_TRANS_LOG";

    /**
     * String 类型
     */
    public static final String KEY_LOAD_LOG = "KEY_LOAD_LOG";

    /**
     * String类型
     */
    public static final String KEY_ATC = "KEY_ATC";

    /**
     * String类型
     */
    public static final String KEY_CHECK_CODE = "KEY_CHECK_CODE";

    /**
     * 返回的读取到的卡片类型
     */
    public static final String KEY_READ_CARD_TYPE = "KEY_READ_CARD_TYPE";

    /**
     * 异常事件码
     */
    public static final String KEY_ERROR_CODE =  "KEY_ERROR_CODE";

    /**
     * 异常事件理由
     */
    public static final String KEY_ERROR_INFO =  "KEY_ERROR_INFO";



    /**
     * Builds a new IntentFilter on every call, so a caller that changes its copy does not affect
     * other receivers. The filter adds no categories and no data, so a broadcast with no
     * categories and no data matches it on its action alone.
     */
    public static IntentFilter getAllActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PbocEventAction.ACTION_REQUEST_AMOUNT);
        filter.addAction(PbocEventAction.ACTION_REQUEST_TIPS_CONFIRM);
        filter.addAction(PbocEventAction.ACTION_REQUEST_AID_SELECT);
        filter.addAction(PbocEventAction.ACTION_REQUEST_EC_TIPS_CONFIRM);
        filter.addAction(PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM);
        filter.addAction(PbocEventAction.ACTION_REQUEST_PIN);
        filter.addAction(PbocEventAction.ACTION_REQUEST_USER_AUTH);
        filter.addAction(PbocEventAction.ACTION_REQUEST_ONLINE);
        filter.addAction(PbocEventAction.ACTION_RETURN_CARD_OFFLINE_BALANCE);
        filter.addAction(PbocEventAction.ACTION_RETURN_CARD_TRANS_LOG);
        filter.addAction(PbocEventAction.ACTION_RETURN_CARD_LOAD_LOG);
        filter.addAction(PbocEventAction.ACTION_TRADE_APPROVED);
        filter.addAction(PbocEventAction.ACTION_TRADE_REFUSED);
        filter.addAction(PbocEventAction.ACTION_TRADE_TERMINATED);
        filter.addAction(PbocEventAction.ACTION_NEED_CHANGE_READ_CARD_TYPE);
        filter.addAction(PbocEventAction.ACTION_ERROR);
        return filter;
    }
}
