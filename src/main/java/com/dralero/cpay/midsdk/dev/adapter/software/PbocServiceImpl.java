/*
 * Adapts the payment SDK's PBOC/EMV card-transaction interface to a remote AIDL EMV L2 kernel
 * (AidlEMVL2). startProcess fills an EmvTransData from the SDK's TransParams and starts the kernel
 * on a worker thread. The kernel then reports each step to one shared static listener, which turns
 * the step into a PbocEventAction broadcast. The application answers those broadcasts through the
 * import* methods, which forward the answers to the kernel. A running flag shared through the base
 * class ties these together: it is set at start and cleared by the final result, stop, abort or a
 * launch failure, and the import and kernel-read methods refuse to act while it is clear.
 */
package com.dralero.cpay.midsdk.dev.adapter.software;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.TlvUtils;
import com.dralero.cpay.midsdk.dev.define.AbsPbocService;
import com.dralero.cpay.midsdk.dev.define.pboc.EmvTag;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumOnlineResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.PbocEventAction;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;
import com.dralero.device.emulator.pboc.AidlEMVL2;
import com.dralero.device.emulator.pboc.CardInfoData;
import com.dralero.device.emulator.pboc.CardLoadLog;
import com.dralero.device.emulator.pboc.CardTransLog;
import com.dralero.device.emulator.pboc.EmvTransData;
import com.dralero.device.emulator.pboc.PBOCListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PbocServiceImpl extends AbsPbocService {

    private AidlEMVL2 pbocDev;
    /**
     * Lazily creates the single instance. On later calls it rebinds that instance to the given
     * device and reloads context from DeviceFactory, so the most recent caller's device is the one
     * used. The first call only stores the device.
     */
    public static PbocServiceImpl getInstance(AidlEMVL2 pbocDev) {
        if (null == instance) {
            instance = new PbocServiceImpl(pbocDev);
        } else {
            instance.pbocDev = pbocDev;
            instance.context = DeviceFactory.getContext();
        }
        return instance;
    }

    private PbocServiceImpl(AidlEMVL2 pbocDev) {
        this.pbocDev = pbocDev;
    }

    /**
     * Shared by every getInstance call. Replacing pbocDev here changes the target of every later
     * call made through this object.
     */
    private static PbocServiceImpl instance;

    /**
     * One static callback object is passed to every processPBOC call. It has no enclosing
     * instance, so it reaches logging, broadcasting and the running flag only through static
     * members. Each callback packs its arguments into a Bundle under PbocEventAction keys and
     * broadcasts the matching action. The application must answer with the matching import* call
     * for the kernel to continue.
     */
    private static PBOCListener listener = new PBOCListener.Stub() {
        @Override
        public void requestImportAmount(int amtType) throws RemoteException {
            logger.info(TAG, "请求输入金额，金额类别" + Integer.toHexString(amtType));
            Bundle bundle = new Bundle();
            bundle.putInt(PbocEventAction.KEY_AMT_TYPE, amtType);
            sendBroadcast(PbocEventAction.ACTION_REQUEST_AMOUNT, bundle);
        }

        @Override
        public void requestTipsConfirm(String warningType) throws RemoteException {
            logger.info(TAG, "请求提示信息确认，" + warningType);
            Bundle bundle = new Bundle();
            bundle.putString(PbocEventAction.KEY_TIPS, warningType);
            sendBroadcast(PbocEventAction.ACTION_REQUEST_TIPS_CONFIRM, bundle);
        }

        @Override
        public void requestAidSelect(int selectTimes, String[] aids) throws RemoteException {
            logger.info(TAG, "请求多应用选择");
            if (null != aids) {
                for (String str : aids) {
                    logger.verbose(TAG, str);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt(PbocEventAction.KEY_AID_SELECT_TIMES, selectTimes);
            bundle.putStringArray(PbocEventAction.KEY_AIDS, aids);
            sendBroadcast(PbocEventAction.ACTION_REQUEST_AID_SELECT, bundle);
        }

        @Override
        public void requestEcashTipsConfirm() throws RemoteException {
            logger.info(TAG, "请求电子现金确认");
            sendBroadcast(PbocEventAction.ACTION_REQUEST_EC_TIPS_CONFIRM, null);
        }

        @Override
        public void onConfirmCardInfo(CardInfoData cardInfoData) throws RemoteException {
            String card = null;
            if (null != cardInfoData && null != cardInfoData.getCardno()) {
                // strip the 'F' padding from the card number
                card = cardInfoData.getCardno().replace("F", "");
            }
            logger.info(TAG, "请求卡号信息确认，" + card);
            Bundle bundle = new Bundle();
            bundle.putString(PbocEventAction.KEY_CARD_INFO, card);
            sendBroadcast(PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM, bundle);
        }

        @Override
        public void requestImportPin(int pinType, boolean isLastPin, String amount) throws RemoteException {
            logger.info(TAG, "请求PIN输入");
            // pin type 3 is an online PIN, every other type is offline
            boolean isOfflinePin = (pinType != 3);
            // The bundle carries the offline flag derived above, not the raw pinType. Receivers
            // pass it back unchanged to importPIN(isOfflinePin, pin).
            Bundle bundle = new Bundle();
            bundle.putBoolean(PbocEventAction.KEY_PIN_TYPE, isOfflinePin);
            bundle.putBoolean(PbocEventAction.KEY_PIN_LAST_FLAG, isLastPin);
            bundle.putString(PbocEventAction.KEY_AMOUNT, amount);
            sendBroadcast(PbocEventAction.ACTION_REQUEST_PIN, bundle);
        }

        @Override
        public void requestUserAuth(int accountType, String accountNo) throws RemoteException {
            logger.info(TAG, "请求持卡人身份认证");
            Bundle bundle = new Bundle();
            bundle.putInt(PbocEventAction.KEY_ACCOUNT_TYPE, accountType);
            bundle.putString(PbocEventAction.KEY_ACCOUNT_NO, accountNo);
            sendBroadcast(PbocEventAction.ACTION_REQUEST_USER_AUTH, bundle);
        }

        @Override
        public void onRequestOnline() throws RemoteException {
            logger.info(TAG, "请求联机交易");
            sendBroadcast(PbocEventAction.ACTION_REQUEST_ONLINE, null);
        }


        @Override
        public void onReadCardOffLineBalance(String firstMoneyCode, String firstBalance, String secondMoneyCode,
                String secondBalance) throws RemoteException {
            logger.info(TAG, "读取卡片脱机余额成功");
            Bundle bundle = new Bundle();
            bundle.putString(PbocEventAction.KEY_FIRST_EC_CODE, firstMoneyCode);
            bundle.putString(PbocEventAction.KEY_FIRST_EC_BALANCE, firstBalance);
            bundle.putString(PbocEventAction.KEY_SECOND_EC_CODE, secondMoneyCode);
            bundle.putString(PbocEventAction.KEY_SECOND_EC_BALANCE, secondBalance);
            sendBroadcast(PbocEventAction.ACTION_RETURN_CARD_OFFLINE_BALANCE, bundle);
        }

        @Override
        public void onReadCardTransLog(CardTransLog[] cardTransLogs) throws RemoteException {
            logger.info(TAG, "读取卡片交易日志成功");
            Bundle bundle = new Bundle();
            ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog> transLogs = new ArrayList<>();
            if (null != cardTransLogs) {
                for (int i = 0; i < cardTransLogs.length; i++) {
                    transLogs.add(new com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog(cardTransLogs[i]));
                }
            }
            bundle.putParcelableArrayList(PbocEventAction.KEY_TRANS_LOG, transLogs);
            sendBroadcast(PbocEventAction.ACTION_RETURN_CARD_TRANS_LOG, bundle);
        }

        @Override
        public void onReadCardLoadLog(String firstParam, String secondParam, CardLoadLog[] cardLoadLogs) throws RemoteException {
            logger.info(TAG, "读取卡片圈存日志成功");
            Bundle bundle = new Bundle();
            ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog> loadLogs = new ArrayList<>();
            if (null != cardLoadLogs) {
                for (int i = 0; i < cardLoadLogs.length; i++) {
                    loadLogs.add(new com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog(cardLoadLogs[i]));
                }
            }
            bundle.putParcelableArrayList(PbocEventAction.KEY_LOAD_LOG, loadLogs);
            sendBroadcast(PbocEventAction.ACTION_RETURN_CARD_LOAD_LOG, bundle);
        }

        @Override
        public void onTransResult(byte transResultCode) throws RemoteException {
            logger.info(TAG, "交易结果返回，" + Integer.toHexString(transResultCode));
            setPbocRunning(false);
            EnumTransResult result = EnumTransResult.valueMapEnum(EnumSDKType.CPAY_SDK, transResultCode);
            Bundle bundle = new Bundle();
            bundle.putInt(PbocEventAction.KEY_TRANS_RESULT, transResultCode);
            switch (result) {
                case TRANS_RESULT_APPROVE:
                    logger.warn(TAG, "交易批准");
                    sendBroadcast(PbocEventAction.ACTION_TRADE_APPROVED, bundle);
                    break;
                case TRANS_RESULT_REFUSE:
                    logger.warn(TAG, "交易拒绝");
                    sendBroadcast(PbocEventAction.ACTION_TRADE_REFUSED, bundle);
                    break;
                case TRANS_RESULT_ABORT:
                    logger.warn(TAG, "交易终止");
                    sendBroadcast(PbocEventAction.ACTION_TRADE_TERMINATED, bundle);
                    break;
                case TRANS_RESULT_FALLBACK:
                    logger.warn(TAG, "交易降级");
                    sendBroadcast(PbocEventAction.ACTION_NEED_CHANGE_READ_CARD_TYPE, bundle);
                    break;
                case TRANS_RESULT_OTHERINTERFACES:
                    logger.warn(TAG, "请采用其它应用界面");
                    sendBroadcast(PbocEventAction.ACTION_NEED_CHANGE_READ_CARD_TYPE, bundle);
                    break;
                case TRANS_RESULT_OTHER:
                    logger.warn(TAG, "其它交易结果");
                    sendBroadcast(PbocEventAction.ACTION_TRADE_TERMINATED, bundle);
                    break;
            }
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            logger.warn(TAG, "PBOC错误：" + parseError(errorCode));
            sendBroadcast(PbocEventAction.ACTION_ERROR, null);
        }

        // Maps kernel error codes 0x01 to 0x09 to readable messages. Any other value keeps the
        // default "unknown error" text with the decimal code appended, for example 12 gives
        // "未知错误，12".
        private String parseError(int errorCode) {
            String errMsg = "未知错误，" + errorCode;
            switch (errorCode) {
                case 0x01:
                    errMsg = "IC卡设备异常";
                    break;
                case 0x02:
                    errMsg = "RF卡设备异常";
                    break;
                case 0x03:
                    errMsg = "磁条卡设备异常";
                    break;
                case 0x04:
                    errMsg = "EMV内核通讯出错";
                    break;
                case 0x05:
                    errMsg = "EMV内核执行出错";
                    break;
                case 0x06:
                    errMsg = "未知的EMV事件";
                    break;
                case 0x07:
                    errMsg = "参数错误";
                    break;
                case 0x08:
                    errMsg = "读取内核数据失败";
                    break;
                case 0x09:
                    errMsg = "内核忙错误";
                    break;
                default:
                    break;
            }
            return errMsg;
        }
    };


    @Override
    public boolean updateAID(EnumAidCapkOperation operFlag, String aidParam) {
        if( null == operFlag ){
            logger.warn(TAG,"更新AID操作类型不能为空");
            return false;
        }
        if( !operFlag.equals(EnumAidCapkOperation.CLEAR) && null == aidParam){
            logger.warn(TAG,operFlag + "AID时，aid参数不能为空");
            return false;
        }
        boolean result = false;
        try {
            result = pbocDev.updateAID(operFlag.getCpay_optFlag(), aidParam);
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        if (result) {
            logger.debug(TAG, operFlag + " AID成功-" + aidParam);
        } else {
            logger.warn(TAG, operFlag + " AID失败！" + aidParam);
        }
        return result;
    }

    @Override
    public boolean updateCAPK(EnumAidCapkOperation operFlag, String capkParam) {
        if( null == operFlag ){
            logger.warn(TAG,"更新CAPK操作类型不能为空");
            return false;
        }
        if( !operFlag.equals(EnumAidCapkOperation.CLEAR)  && null == capkParam){
            logger.warn(TAG,operFlag + "CAPK时，capk参数不能为空");
            return false;
        }
        boolean result = false;
        try {
            result = pbocDev.updateCAPK(operFlag.getCpay_optFlag(), capkParam);
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        if (result) {
            logger.info(TAG, operFlag + " CAPK成功" + capkParam);
        } else {
            logger.warn(TAG, operFlag + " CAPK失败！" + capkParam);
        }
        return result;
    }

    @Override
    public boolean importAmount(String amount) {
        if (!isPbocRunning()) {
            return false;
        }
        boolean result = false;
        try {
            result = pbocDev.importAmount(amount);
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        if (result) {
            logger.info(TAG, "导入金额[" + amount + "]成功");
        } else {
            logger.warn(TAG, "导入金额[" + amount + "]失败！");
        }
        return result;
    }

    @Override
    public boolean importAidSelectResult(int selectIndex) {
        if (!isPbocRunning()) {
            return false;
        }
        boolean result = false;
        try {
            result = pbocDev.importAidSelectRes(selectIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        if (result) {
            logger.info(TAG, "导入AID应用选择[" + selectIndex + "]成功");
        } else {
            logger.warn(TAG, "导入AID应用选择[" + selectIndex + "]失败！");
        }
        return result;
    }

    @Override
    public boolean importPIN(boolean isOfflinePin, String pin) {
        if (!isPbocRunning()) {
            return false;
        }
        boolean result = false;
        try {
            if( isOfflinePin ){
                result = pbocDev.importPin(pin);
            }else {
                // online PIN: the kernel only needs a placeholder PIN block
                result = pbocDev.importPin( "26888888FFFFFFFF" );
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }
        String pinType = isOfflinePin ? "脱机密码" : "联机密码";
        if (result) {
            logger.info(TAG, "导入" + pinType + "成功");
        } else {
            logger.warn(TAG, "导入" + pinType + "失败");
        }
        return result;
    }

    @Override
    public boolean importResult(EnumPbocResultType flag, boolean resultCode) {
        if (!isPbocRunning()) {
            return false;
        }
        boolean result = false;
        if( null == flag ){
            throw new IllegalArgumentException("需要导入的结果类型不能为空");
        }
        try {
            switch (flag) {
                case USER_AUTH:
                    result = pbocDev.importUserAuthRes(resultCode);
                    break;
                case MSG_CONFIRM:
                    result = pbocDev.importMsgConfirmRes(resultCode);
                    break;
                case EC_TIP_CONFIRM:
                    result = pbocDev.importECashTipConfirmRes(resultCode);
                    break;
                case CARD_INFO_CONFIRM:
                    result = pbocDev.importConfirmCardInfoRes(resultCode);
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        }

        if (result) {
            logger.info(TAG, "导入" + flag + "操作结果[" + resultCode + "]成功");
        } else {
            logger.warn(TAG, "导入" + flag + "操作结果[" + resultCode + "]失败");
        }
        return result;
    }


    @Override
    public boolean importOnlineResult(boolean isOnlineSuccess, EnumOnlineResult onlineResultCode, String reserved) {
        if (!isPbocRunning()) {
            return false;
        }
        if( null == onlineResultCode ){
            throw new IllegalArgumentException("联机响应结果不能为空");
        }
        try {
            pbocDev.importOnlineResp(isOnlineSuccess, onlineResultCode.getResCode(), reserved);
            logger.info(TAG, "导入联机响应结果成功");
        } catch (RemoteException e) {
            e.printStackTrace();
            logger.warn(TAG, "导入联机响应结果失败");
            return false;
        }
        return true;
    }

    @Override
    public boolean importOnlineResult(boolean isOnlineSuccess, String reserved) {
        if (!isPbocRunning()) {
            return false;
        }
        try {
            Map<String,String> tlvMap = TlvUtils.tlvToMap(reserved);
            String tag91 = tlvMap.get("91");
            if( TextUtils.isEmpty(tag91) || tag91.length() <= 3){
                logger.warn(TAG,"TAG91 == " + tag91 + ", is illegal");
                // without TAG91 the response code is the host's own TAG8A, if it sent one
                String tag8A = tlvMap.get("8A");
                pbocDev.importOnlineResp(isOnlineSuccess,
                        null == tag8A ? null : new String(HexUtils.hexStringToByte(tag8A)), reserved);
            }else {
                // the response code is the last two bytes of tag 91
                String tag91Code = tag91.substring(tag91.length()-4,tag91.length());
                byte[] tag91CodeBytes = HexUtils.hexStringToByte(tag91Code);
                pbocDev.importOnlineResp(isOnlineSuccess, new String(tag91CodeBytes), reserved);
                logger.info(TAG, "导入联机响应结果成功");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            logger.warn(TAG, "导入联机响应结果失败");
            return false;
        }
        return true;
    }

    @Override
    public Map<String, String> readKernelData(List<EmvTag.Tag> tags) {
        byte[] tagList = convertTagList(tags);
        return readKernelData(tagList);
    }
    @Override
    public Map<String, String> readKernelData(byte[] tags) {
        if (!isPbocRunning()) {
            return null;
        }
        byte[] kernelBytes = null;
        byte[] buffer = new byte[1024];
        try {
            int size = pbocDev.readKernelData(tags, buffer);
            // Only the reported length is copied. For example, a size of 12 keeps 12 bytes, which
            // log as 24 hex characters. A size of 0 leads to parsing an empty TLV. A negative size
            // means no data, and the method returns null below.
            if (size >= 0) {
                kernelBytes = new byte[size];
                System.arraycopy(buffer, 0, kernelBytes, 0, size);
                String tlvStr = HexUtils.bytesToHexString(kernelBytes);
                logger.info(TAG, "Kernel data：" + tlvStr);
            } else {
                logger.warn(TAG, "Kernel data illegal , returned size is " + size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.warn(TAG, "读取内核数据失败，" + e.toString());
            return null;
        }

        if (kernelBytes == null) {
            return null;
        }
        try {
            Map<String, String> kernelData = TlvUtils.tlvToMap(kernelBytes);
            logger.info(TAG, "读取内核数据成功");
            return kernelData;
        } catch (Exception e) {
            logger.warn(TAG, "读取内核数据失败，" + e.toString());
            return null;
        }

    }

    @Override
    public String readTlvKernelData(byte[] tags) {
        if (!isPbocRunning()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        try {
            int size = pbocDev.readKernelData(tags, buffer);
            byte[] kernelBytes = new byte[size];
            System.arraycopy(buffer, 0, kernelBytes, 0, size);
            String tlvStr = HexUtils.bytesToHexString(kernelBytes);
            logger.info(TAG, "Kernel data：" + tlvStr);
            return tlvStr;
        } catch (Exception e) {
            e.printStackTrace();
            logger.warn(TAG, "读取内核数据失败，" + e.toString());
            return null;
        }

    }

    /**
     * Concatenates each tag's byte encoding in list order, so tags 9F26 and 5A become the bytes 9F
     * 26 5A. The catch is needed only because OutputStream.write(byte[]) declares IOException.
     */
    private byte[] convertTagList(List<EmvTag.Tag> tagList) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (EmvTag.Tag t : tagList) {
            try {
                baos.write(t.getByteValue());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }

    @Override
    public boolean clearICTransLog() {
        boolean result = false;
        try {
            result = pbocDev.clearKernelICTransLog();
        } catch (RemoteException e) {
            result = false;
        }
        if (result) {
            logger.info(TAG, "清空内核交易日志成功");
        } else {
            logger.warn(TAG, "清空内核交易日志失败！");
        }
        return result;
    }


    @Override
    public void startProcess(final EnumTransType type, final TransParams transParams) {
        setPbocRunning(true);
        final EmvTransData transData = new EmvTransData();
        transData.setTranstype(type.getCpay_Value());
        byte amtPos = transParams.isRequestAmtAfterCardNo() ? (byte) 2 : (byte) 1;
        transData.setTransTypeSimpleFlow(transParams.isSimpleProcess());
        transData.setRequestAmtPosition(amtPos);
        transData.setIsEcashEnable(transParams.isSupportEc());
        transData.setIsSmEnable(transParams.isSupportSm());
        transData.setIsForceOnline(transParams.isForceOnline());
        transData.setEMVFlow(transParams.getFlow().getCpayValue());
        transData.setSlotType(transParams.getSlot().getCpay_Value());
        transData.setResv(transParams.getReserve());

        // processPBOC runs on a new thread, so startProcess returns at once. Progress and results
        // arrive only through the listener broadcasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info(TAG, "开始PBOC流程，交易类型" + type.getCpay_Value() + "，" + transParams.toString());
                    pbocDev.processPBOC(transData, listener);
                } catch (RemoteException e) {
                    logger.warn(TAG, "开始PBOC流程失败");
                    setPbocRunning(false);
                    sendBroadcast(PbocEventAction.ACTION_ERROR, null);
                }
            }
        }).start();
    }

    @Override
    public void stopProcess() {
        setPbocRunning(false);
        try {
            pbocDev.endPBOC();
            logger.info(TAG, "结束PBOC流程成功");
        } catch (RemoteException e) {
            logger.warn(TAG, "结束PBOC流程失败，" + e.toString());
        }
    }

    @Override
    public void abortProcess() {
        setPbocRunning(false);
        try {
            pbocDev.abortPBOC();
            logger.info(TAG, "终止PBOC流程成功");
        } catch (RemoteException e) {
            logger.info(TAG, "终止PBOC流程失败，" + e.toString());
        }
    }
}
