package com.dralero.cpay.midsdk.dev.define.cardreader;

/**
 * 卡片类型
 */
public enum EnumCardType {

    /**
     * 磁条卡
     */
    MAG_CARD,

    /**
     * 接触式IC卡
     */
    IC_CARD,

    /**
     * 非接触式卡
     */
    RF_CARD,

    /**
     * 非接卡：ISO14443 A型
     */
    RF_ISO14443_A,

    /**
     * 非接卡：ISO14443 B型
     */
    RF_ISO14443_B,

    /**
     * 非接卡：ISO15693
     */
    RF_ISO15693,

    /**
     * 非接卡：ICODE1
     */
    RF_ICODE1,

    /**
     * 非接卡：Mifare One
     */
    RF_MIFARE1
}
