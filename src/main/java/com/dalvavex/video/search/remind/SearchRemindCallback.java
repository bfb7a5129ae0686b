/*
 * Reports the result of a suggestion request, together with the keyword it was made for.
 */
package com.dalvavex.video.search.remind;

import com.dalvavex.video.base.network.HttpError;

import org.json.JSONArray;

public interface SearchRemindCallback {
    void onSuccess(String keyword, JSONArray recommendWordList);
    void onError(String keyword, HttpError error);
}
