/*
 * Callback that receives a result string together with the request type that produced it.
 */
package com.TalviMex.android.examprep.callbacks;

import com.TalviMex.android.examprep.util.AppUtils;

public interface ResultCallback {
    void onResult(String result, AppUtils.ApiRequestType requestType);
}
