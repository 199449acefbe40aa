/*
 * Adapts an EMV/PBOC card-transaction kernel, reached through the AidlEMVL2 remote interface, to
 * the AbsPbocService contract. A transaction starts with startProcess, which fills an EmvTransData
 * from TransParams and runs the kernel on a background thread. The kernel then calls back into one
 * static PBOCListener. Each callback packs its arguments into a Bundle and broadcasts a
 * PbocEventAction, and the app answers through the import* methods, which pass its input back to
 * the kernel. A shared running flag, set by startProcess and cleared by stopProcess, abortProcess
 * or a failed start, gates those import and read calls. One lazily created instance is reused and
 * rebound to each new device handle.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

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
import com.dralero.smartpos.aidl.pboc.AidlEMVL2;
import com.dralero.smartpos.aidl.pboc.CardInfoData;
import com.dralero.smartpos.aidl.pboc.CardLoadLog;
import com.dralero.smartpos.aidl.pboc.CardTransLog;
import com.dralero.smartpos.aidl.pboc.EmvTransData;
import com.dralero.smartpos.aidl.pboc.PBOCListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基于AidlEMVL2模块的PBOC服务实现类
 *
 */
class PbocServiceImpl extends AbsPbocService {

  /**
   * Single shared instance, created on the first getInstance call and reused for every later call.
   */
  private static PbocServiceImpl instance;

  /**
   * PBOC回调函数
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
    public void requestTipsConfirm(String tips) throws RemoteException {
      logger.info(TAG, "请求提示信息确认，" + tips);

      Bundle bundle = new Bundle();
      bundle.putString(PbocEventAction.KEY_TIPS, tips);

      sendBroadcast(PbocEventAction.ACTION_REQUEST_TIPS_CONFIRM, bundle);
    }

    @Override
    public void requestAidSelect(int selectTimes, String[] aids) throws RemoteException {
      logger.info(TAG, "请求多应用选择");

      // A null aids array is only skipped for logging; it is still put into the Bundle as null.
      if (aids != null) {
        for (String aid : aids) {
          logger.verbose(TAG, aid);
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
      String cardno = null;

      if (cardInfoData != null && cardInfoData.getCardno() != null) {
        // Removes every uppercase F from the card number, so a padded value such as
        // 6222021234567890F is broadcast as 6222021234567890. If cardInfoData or its number is
        // null, a null card number is broadcast.
        cardno = cardInfoData.getCardno().replace("F", "");
      }

      logger.info(TAG, "请求卡号信息确认，" + cardno);

      Bundle bundle = new Bundle();
      bundle.putString(PbocEventAction.KEY_CARD_INFO, cardno);


      sendBroadcast(PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM, bundle);
    }

    @Override
    public void requestImportPin(int type, boolean lastFlag, String amount) throws RemoteException {
      logger.info(TAG, "请求PIN输入");

      // Only type 3 is reported as an online PIN; every other type value is broadcast as offline.
      // The listener answers later through importPIN with the same flag.
      boolean isOfflinePin = (type != 3);

      Bundle bundle = new Bundle();
      bundle.putBoolean(PbocEventAction.KEY_PIN_TYPE, isOfflinePin);
      bundle.putBoolean(PbocEventAction.KEY_PIN_LAST_FLAG, lastFlag);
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
    public void onReadCardOffLineBalance(String firstMoneyCode, String firstBalance,
        String secondMoneyCode, String secondBalance) throws RemoteException {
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
      ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog> logList = new
          ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog>();

      if (cardTransLogs != null) {

        for (int i = 0; i < cardTransLogs.length; i++) {
          logList.add(new com.dralero.cpay.midsdk.dev.define.pboc.CardTransLog(cardTransLogs[i]));
        }
      }

      bundle.putParcelableArrayList(PbocEventAction.KEY_TRANS_LOG, logList);

      sendBroadcast(PbocEventAction.ACTION_RETURN_CARD_TRANS_LOG, bundle);
    }

    @Override
    public void onReadCardLoadLog(String moneyCode, String balance, CardLoadLog[] cardLoadLogs)
        throws RemoteException {
      logger.info(TAG, "读取卡片圈存日志成功");

      Bundle bundle = new Bundle();
      ArrayList<com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog> logList = new
          ArrayList<com.dralero.cpay
              .midsdk.dev.define.pboc.CardLoadLog>();

      // As with transaction logs, a null array still broadcasts an empty load-log list alongside
      // the money code and balance.
      if (cardLoadLogs != null) {

        for (int i = 0; i < cardLoadLogs.length; i++) {
          logList.add(new com.dralero.cpay.midsdk.dev.define.pboc.CardLoadLog(cardLoadLogs[i]));
        }
      }

      bundle.putParcelableArrayList(PbocEventAction.KEY_LOAD_LOG, logList);

      sendBroadcast(PbocEventAction.ACTION_RETURN_CARD_LOAD_LOG, bundle);
    }

    @Override
    public void onTransResult(byte resultCode) throws RemoteException {

      // toHexString widens the signed byte, so a code such as (byte) 0xFE is logged as fffffffe.
      // The raw code is still put into the Bundle as an int.
      logger.info(TAG, "交易结果返回，" + Integer.toHexString(resultCode));

      // The raw kernel byte is mapped to a shared result enum for this SDK type. The switch then
      // picks the broadcast: OTHERINTERFACES and FALLBACK both ask for a different card-reading
      // method, ABORT and OTHER both report termination.
      EnumTransResult result = EnumTransResult.valueMapEnum(EnumSDKType.CPAY_SDK, resultCode);

      Bundle bundle = new Bundle();
      bundle.putInt(PbocEventAction.KEY_TRANS_RESULT, resultCode);

      switch (result) {
        case TRANS_RESULT_OTHERINTERFACES:
          logger.warn(TAG, "请采用其它应用界面");
          sendBroadcast(PbocEventAction.ACTION_NEED_CHANGE_READ_CARD_TYPE, bundle);
          break;
        case TRANS_RESULT_FALLBACK:
          logger.warn(TAG, "交易降级");
          sendBroadcast(PbocEventAction.ACTION_NEED_CHANGE_READ_CARD_TYPE, bundle);
          break;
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
        case TRANS_RESULT_OTHER:
          logger.warn(TAG, "其它==>" + resultCode);
          sendBroadcast(PbocEventAction.ACTION_TRADE_TERMINATED, bundle);
          break;
        // Any other mapped result sends no broadcast at all, so listeners hear nothing about that
        // transaction's end.
        default:
          break;
      }
    }

    @Override
    public void onError(int errorCode) throws RemoteException {
      logger.warn(TAG, "PBOC错误：" + parseError(errorCode));
      // The error broadcast carries no Bundle; the decoded error text goes only to the log.
      sendBroadcast(PbocEventAction.ACTION_ERROR, null);
    }

    // Turns the kernel error codes -9 through -1 into readable messages. Any other value keeps the
    // default unknown-error text with the numeric code appended.
    private String parseError(int errorCode) {
      String error = "未知错误，" + errorCode;

      switch (errorCode) {
        case -9:
          error = "内核忙错误";
          break;
        case -8:
          error = "读取内核数据失败";
          break;
        case -7:
          error = "参数错误";
          break;
        case -6:
          error = "未知的EMV事件";
          break;
        case -5:
          error = "EMV内核执行出错";
          break;
        case -4:
          error = "EMV内核通讯出错";
          break;
        case -3:
          error = "磁条卡设备异常";
          break;
        case -2:
          error = "RF卡设备异常";
          break;
        case -1:
          error = "IC卡设备异常";
          break;
        default:
          break;
      }

      return error;
    }

  };

  /**
   * Remote kernel handle used by every method below; getInstance replaces it when called again.
   */
  private AidlEMVL2 pbocDev;

  /**
   * The first call builds the instance with the given handle. Later calls keep the same object but
   * swap in the new handle and refresh context from DeviceFactory, so callers holding the old
   * reference also see the new device.
   */
  public static PbocServiceImpl getInstance(AidlEMVL2 pbocDev) {

    if (instance == null) {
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

  @Override
  public boolean updateAID(EnumAidCapkOperation opt, String aid) {

    if (opt == null) {
      logger.warn(TAG, "更新AID操作类型不能为空");
      return false;
    }

    // CLEAR is the only operation allowed a null aid. Any other operation with a null aid returns
    // false before the kernel is called.
    if (!opt.equals(EnumAidCapkOperation.CLEAR) && aid == null) {
      logger.warn(TAG, opt + "AID时，aid参数不能为空");
      return false;
    }

    boolean result = false;

    try {
      // The operation enum is turned into the kernel's numeric flag. A RemoteException leaves
      // result false, so the caller sees it as a plain failure.
      result = pbocDev.updateAID(opt.getCpay_optFlag(), aid);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    if (result) {
      logger.debug(TAG, opt + " AID成功-" + aid);
    } else {
      logger.warn(TAG, opt + " AID失败！" + aid);
    }

    return result;
  }

  @Override
  public boolean updateCAPK(EnumAidCapkOperation opt, String capk) {

    if (opt == null) {
      logger.warn(TAG, "更新CAPK操作类型不能为空");
      return false;
    }

    // Same rule as updateAID: only CLEAR may pass a null capk. Neither method checks the running
    // flag, so both can be used outside a transaction.
    if (!opt.equals(EnumAidCapkOperation.CLEAR) && capk == null) {
      logger.warn(TAG, opt + "CAPK时，capk参数不能为空");
      return false;
    }

    boolean result = false;

    try {
      result = pbocDev.updateCAPK(opt.getCpay_optFlag(), capk);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    if (result) {
      logger.info(TAG, opt + " CAPK成功" + capk);
    } else {
      logger.warn(TAG, opt + " CAPK失败！" + capk);
    }

    return result;
  }

  @Override
  public boolean importAmount(String amt) {

    // Refused unless a process is running, so an amount can only be given while the kernel is
    // waiting inside processPBOC.
    if (!isPbocRunning()) {
      return false;
    }

    boolean result = false;

    try {
      result = pbocDev.importAmount(amt);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    if (result) {
      logger.info(TAG, "导入金额[" + amt + "]成功");
    } else {
      logger.warn(TAG, "导入金额[" + amt + "]失败！");
    }

    return result;
  }

  @Override
  public boolean importAidSelectResult(int index) {

    if (!isPbocRunning()) {
      return false;
    }

    boolean result = false;

    try {
      // index is passed to the kernel unchanged; its range comes from the aids array sent in the
      // AID-select broadcast.
      result = pbocDev.importAidSelectRes(index);
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    if (result) {
      logger.info(TAG, "导入AID应用选择[" + index + "]成功");
    } else {
      logger.warn(TAG, "导入AID应用选择[" + index + "]失败！");
    }

    return result;
  }

  @Override
  public boolean importPIN(boolean isOffline, String pin) {

    if (!isPbocRunning()) {
      return false;
    }

    boolean result = false;

    try {
      // For an offline PIN the caller's pin goes to the kernel. For an online PIN a fixed block is
      // sent in its place and the pin argument is ignored.
      if (isOffline) {
        result = pbocDev.importPin(pin);
      } else {
        result = pbocDev.importPin("26888888FFFFFFFF");
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    String pinType = isOffline ? "脱机密码" : "联机密码";

    if (result) {
      logger.info(TAG, "导入" + pinType + "成功");
    } else {
      logger.warn(TAG, "导入" + pinType + "失败");
    }

    return result;
  }

  @Override
  public boolean importResult(EnumPbocResultType type, boolean result) {

    if (!isPbocRunning()) {
      return false;
    }

    boolean pbocResult = false;

    // The running check comes first, so a null type while no process runs returns false instead of
    // throwing.
    if (type == null) {
      throw new IllegalArgumentException("需要导入的结果类型不能为空");
    }

    try {
      switch (type) {
        case CARD_INFO_CONFIRM:
          pbocResult = pbocDev.importConfirmCardInfoRes(result);
          break;
        case EC_TIP_CONFIRM:
          pbocResult = pbocDev.importECashTipConfirmRes(result);
          break;
        case MSG_CONFIRM:
          pbocResult = pbocDev.importMsgConfirmRes(result);
          break;
        case USER_AUTH:
          pbocResult = pbocDev.importUserAuthRes(result);
          break;
        // Result types without a case here leave pbocResult false and are reported as a failed
        // import.
        default:
          break;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    if (pbocResult) {
      logger.info(TAG, "导入" + type + "操作结果[" + result + "]成功");
    } else {
      logger.warn(TAG, "导入" + type + "操作结果[" + result + "]失败");
    }

    return pbocResult;
  }

  @Override
  public boolean importOnlineResult(boolean isOnlineSuccess, EnumOnlineResult resResult,
      String ic55Data) {

    if (!isPbocRunning()) {
      return false;
    }

    if (resResult == null) {
      throw new IllegalArgumentException("联机响应结果不能为空");
    }

    // Returns true whenever the remote call does not throw; the kernel's own view of the response
    // is not checked here.
    try {
      pbocDev.importOnlineResp(isOnlineSuccess, resResult.getResCode(), ic55Data);
      logger.info(TAG, "导入联机响应结果成功");
    } catch (RemoteException e) {
      e.printStackTrace();
      logger.warn(TAG, "导入联机响应结果失败");
      return false;
    }

    return true;
  }


  @Override
  public boolean importOnlineResult(boolean isOnlineSuccess, String ic55Data) {
    if (!isPbocRunning()) {
      return false;
    }

    try {
      // ic55Data is parsed into a tag-to-hex-value map so the response code can be taken from tag
      // 91 or, failing that, from tag 8A.
      Map<String, String> tlvMap = TlvUtils.tlvToMap(ic55Data);
      String tag91 = tlvMap.get("91");
      // The length check of more than 3 keeps the substring start from going negative. For
      // example, a tag 91 value ending in 3030 gives respCode 3030, which becomes the two bytes
      // 0x30 0x30 and, through the platform default charset, the string 00.
      if (!TextUtils.isEmpty(tag91) && tag91.length() > 3) {
        // 响应码取自TAG91的最后两个字节
        String respCode = tag91.substring(tag91.length() - 4, tag91.length());
        pbocDev.importOnlineResp(isOnlineSuccess, new String(HexUtils.hexStringToByte(respCode)), ic55Data);
        logger.info(TAG, "导入联机响应结果成功");
      } else {
        logger.warn(TAG, "TAG91 == " + tag91 + ", is illegal");
        // 无TAG91时，响应码取自TAG8A；两者皆无则不传响应码
        String tag8A = tlvMap.get("8A");
        pbocDev.importOnlineResp(isOnlineSuccess, tag8A == null ? null : new String(HexUtils.hexStringToByte(tag8A)), ic55Data);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
      logger.warn(TAG, "导入联机响应结果失败");
      return false;
    }

    return true;
  }

  @Override
  public Map<String, String> readKernelData(List<EmvTag.Tag> tagList) {
    // The tag list is joined into one byte array, then read through the byte[] overload.
    return readKernelData(convertTagList(tagList));
  }

  @Override
  public Map<String, String> readKernelData(byte[] tags) {
    if (!isPbocRunning()) {
      return null;
    }

    // The kernel writes into a fixed 1024-byte buffer and returns how many bytes it filled. Only
    // that prefix is copied out, so stale buffer bytes never reach the TLV parser.
    byte[] buffer = new byte[1024];
    byte[] validData = null;

    try {
      int size = pbocDev.readKernelData(tags, buffer);
      if (size >= 0) {
        validData = new byte[size];
        System.arraycopy(buffer, 0, validData, 0, size);
        logger.info(TAG, "Kernel data：" + HexUtils.bcd2str(validData));
      } else {
        // A negative size is logged and leaves validData null, so the method returns null without
        // trying to parse.
        logger.warn(TAG, "Kernel data illegal , returned size is " + size);
      }
    } catch (Exception e) {
      e.printStackTrace();
      logger.warn(TAG, "读取内核数据失败，" + e.toString());
      return null;
    }

    if (validData == null) {
      return null;
    }

    try {
      // A parse failure is logged and returns null, like a read failure, so callers cannot tell
      // the two apart.
      Map<String, String> map = TlvUtils.tlvToMap(validData);
      logger.info(TAG, "读取内核数据成功");
      return map;
    } catch (Exception e) {
      logger.warn(TAG, "读取内核数据失败，" + e.toString());
      return null;
    }
  }

  /**
   * Reads the same kernel data as readKernelData but returns the raw TLV bytes as one hex string
   * without parsing. A negative size makes the array allocation throw, and the catch turns that
   * into null.
   */
  @Override
  public String readTlvKernelData(byte[] tags) {
    if (!isPbocRunning()) {
      return null;
    }

    byte[] buffer = new byte[1024];

    try {
      int size = pbocDev.readKernelData(tags, buffer);
      byte[] validData = new byte[size];
      System.arraycopy(buffer, 0, validData, 0, size);

      String tlvData = HexUtils.bytesToHexString(validData);
      logger.info(TAG, "Kernel data：" + tlvData);

      return tlvData;
    } catch (Exception e) {
      e.printStackTrace();
      logger.warn(TAG, "读取内核数据失败，" + e.toString());
      return null;
    }
  }

  /**
   * Writes each tag's byte encoding in list order, so the kernel gets the tags back to back in one
   * array. An empty list gives an empty array.
   */
  private byte[] convertTagList(List<EmvTag.Tag> tagList) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    for (EmvTag.Tag tag : tagList) {
      try {
        baos.write(tag.getByteValue());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return baos.toByteArray();
  }

  /**
   * Not gated on the running flag. A RemoteException is turned into a false result rather than
   * being logged with its stack trace.
   */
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
    // The flag is set before the worker thread starts, so import calls made from the first
    // callbacks already pass the isPbocRunning gate.
    setPbocRunning(true);

    final EmvTransData transData = new EmvTransData();
    transData.setTranstype(type.getCpay_Value());

    // Amount-request position 2 means the amount is asked for after the card number is read;
    // position 1 is used otherwise.
    byte amtPos = transParams.isRequestAmtAfterCardNo() ? (byte) 2 : (byte) 1;
    transData.setTransTypeSimpleFlow(true);
    transData.setRequestAmtPosition(amtPos);
    transData.setIsEcashEnable(transParams.isSupportEc());
    transData.setIsSmEnable(transParams.isSupportSm());
    transData.setIsForceOnline(transParams.isForceOnline());
    transData.setEMVFlow(transParams.getFlow().getCpayValue());
    transData.setSlotType(transParams.getSlot().getCpay_Value());
    transData.setResv(transParams.getReserve());
    transData.setTransTypeSimpleFlow(transParams.isSimpleProcess());

    // processPBOC runs on its own thread, so startProcess returns at once and all further progress
    // comes through listener broadcasts.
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
    // The flag is cleared before the remote call, so later imports are refused even if endPBOC
    // throws.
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
    // Like stopProcess, but calls abortPBOC. The flag is cleared first, so the service counts as
    // stopped even when the remote abort fails.
    setPbocRunning(false);

    try {
      pbocDev.abortPBOC();
      logger.info(TAG, "终止PBOC流程成功");
    } catch (RemoteException e) {
      logger.info(TAG, "终止PBOC流程失败，" + e.toString());
    }
  }

}
