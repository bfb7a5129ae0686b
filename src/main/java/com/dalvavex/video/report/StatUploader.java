/*
 * Encrypts a message with a fresh random key from DesUtil, wraps that key through
 * DesUtil.encryptKeyWithRsa, and queues a request to the feedback URL. The wrapped key and a
 * millisecond timestamp go in the query string, and the ciphertext goes as the "secret" request
 * parameter. The outcome reaches the optional VerifyCallback as a single boolean, decided by
 * isSuccess.
 */
package com.dalvavex.video.report;

import com.dalvavex.utils.des.DesUtil;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.base.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUploader {
    /**
     * Returns false only for a null message. Otherwise it returns true once the request is queued,
     * before any reply arrives.
     */
    public static boolean upload(String message, final VerifyCallback callback){
        if (message == null) {
            return false;
        }
        // A new key is made on each call. That one key both encrypts the body and is wrapped for
        // psw2, so the two must stay paired.
        String key = DesUtil.generateRandomKey();
        String secret = "";
        try {
            secret = DesUtil.encrypt(key, message);
        } catch (Exception e) {
        }
        String psw2 = DesUtil.encryptKeyWithRsa(key);


        String xurl = UrlUtils.buildFeedbackUrl();
        xurl = UrlUtils.appendQueryParam(xurl,"psw2",psw2);
        xurl = UrlUtils.appendQueryParam(xurl, "time", String.valueOf(System.currentTimeMillis()));
        // A null callback is allowed. onSuccess passes the parsed errno check, and any HTTP error
        // reports false.
        JsonRequest request = new JsonRequest(1, xurl, StatUploader.class.getSimpleName(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if(callback!= null){
                    callback.onResult(isSuccess(result));
                }
            }

            @Override
            public void onError(HttpError result) {
                if(callback!= null){
                    callback.onResult(false);
                }
            }

        });
        request.addParam("secret", secret);
        HttpClient.addRequest(request);
        return true;
    }

    public interface VerifyCallback{
        void onResult(boolean success);
    }

    /**
     * A missing or non-integer "errno" leaves code at -1, so only an explicit 0 counts. Example:
     * {"errno":0} gives true, while {"errno":3} or {} gives false.
     */
    protected static boolean isSuccess(JSONObject result) {
        if (null == result) {
            return false;
        }

        int code = -1;
        try {
            code = result.getInt("errno");
        } catch (JSONException e) {
        }
        return code == 0;
    }
}
