package com.dralero.cpay.midsdk.dev.define;

/**
 * <pre>
 *     desc   :个性化功能服务接口，定义私有化服务的接口
 * </pre>
 */
public interface ICustomService extends BaseInterface {

    /**
     * Hides BaseInterface.TAG, so custom-service log lines carry this interface's name.
     */
    String TAG = ICustomService.class.getSimpleName();

    /**
     * 校验厂商的key值
     *
     * @param key 密钥值(hex)
     * @param type key的类型
     * @return 成功返回true，失败返回false
     */
    boolean checkCustomKey(String key, int type);

}
