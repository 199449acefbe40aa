package com.dralero.cpay.midsdk.dev.define;

import com.dralero.cpay.midsdk.dev.define.pboc.EmvTag;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumOnlineResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : PBOC服务接口
 * </pre>
 */
public interface IPbocService extends BaseInterface {
	/**
	 * Hides BaseInterface.TAG, so PBOC log lines carry this interface's name.
	 */
	final String TAG = IPbocService.class.getSimpleName();
    /**
     * update or delete aid for emv level2
     *
     * @param operate EnumAidCapkOperation
     * @param aid AID info
     * @return result true | false
     */
    boolean updateAID(EnumAidCapkOperation operate, String aid);

    /**
     * update or delete pub key config for emv level2
     *
     * @param operate EnumAidCapkOperation
     * @param capk CapkItem info
     * @return result
     */
    boolean updateCAPK(EnumAidCapkOperation operate, String capk);

    /**
     * The amount is passed as a String; this interface enforces no format for it.
     */
    boolean importAmount(String amount);

    boolean importAidSelectResult(int index);

    boolean importPIN(boolean isSuccess, String pin);

    boolean importResult(EnumPbocResultType type, boolean isSuccess);

    /**
     * This overload adds an EnumOnlineResult. Both online-result forms take the response as a hex
     * string.
     */
    boolean importOnlineResult(boolean isSuccess, EnumOnlineResult enumOnlineResult, String hexString);

    boolean importOnlineResult(boolean isSuccess, String hexString);

    /**
     * Kernel data can be read three ways: by an EmvTag.Tag list or by raw tag bytes, each giving a
     * map, or by readTlvKernelData, which gives one TLV string.
     */
    Map<String, String> readKernelData(List<EmvTag.Tag> tags);

    Map<String, String> readKernelData(byte[] tagList);

    String readTlvKernelData(byte[] tagList);

    boolean clearICTransLog();

    void startProcess(EnumTransType type, TransParams params);

    /**
     * stopProcess and abortProcess both end a process begun by startProcess.
     */
    void stopProcess();

    void abortProcess();
}
