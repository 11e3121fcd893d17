package com.obravan.sdk.common.net;

public interface ApiRequestListener {

    /**
     * Called when the API call has succeeded.
     * 
     * @param action
     *            request type
     * @param responseObject
     *            response result, internally a HashMap<String,Object>
     */
    public void onSuccess(int action, Object responseObject);

    /**
     * Called when the API call has failed.
     * 
     * @param action
     *            request type
     * @param result
     *            return code
     */
    public void onError(int action, int result);
}
