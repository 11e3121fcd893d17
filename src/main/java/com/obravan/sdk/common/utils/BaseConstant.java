/*
 * Shared string keys. UID through ORDERNO include the field names ApiResponseFactory reads from
 * server JSON and then uses as keys in its result map. The remaining constants are payment-channel
 * keys.
 */
package com.obravan.sdk.common.utils;

public interface BaseConstant {
    
    public static final String UID = "uid";
    
    public static final String USERNAME = "u";
    
    public static final String ACCESSTOKEN = "access_token";
    
    public static final String REFRESHTOKEN = "refresh_token";
    
    public static final String ALIPAY_PARAM = "ap";
    
    /**
     * This has the same text as ApiRequestFactory's private DATA form-field name.
     */
    public static final String DATA = "data";
    
    public static final String RESULT_CODE = "rc";
    
    /**
     * Both the order parser and the Alipay parser read this key, so callers of either action find
     * the order number under it.
     */
    public static final String ORDERNO = "oid";
    
	// 支付渠道key
	public static final String MM_CHANNEL_ID = "mm_a";

	// 支付渠道key
	public static final String MMY_CHANNEL_ID = "mmy_a";

	// 支付渠道key
	public static final String LS_CHANNEL_ID = "ls_a";

	// 支付渠道key
	public static final String POP_CHANNEL_ID = "pop_a";

	// 支付渠道key
	public static final String ELU_CHANNEL_ID = "elu_a";

	// 支付渠道key
	public static final String SKY_CHANNEL_ID = "mpk_a";

	// 支付渠道key
	public static final String OBRAVAN_CHANNEL_ID = "jyddz_a";
    
    // 支付渠道key
    public static final String PADA_CHANNEL_ID = "yg_a";
    
    // oppo 支付渠道key
    public static final String OPPO_CHANNEL_ID = "oppo_a";
}
