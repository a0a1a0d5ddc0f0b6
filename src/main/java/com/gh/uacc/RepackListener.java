package com.gh.uacc;

/**
 * Callbacks for one repack job; each one receives that job's RepackData.
 */
public interface RepackListener {

    void onStart(RepackData data);

    void onProgress(RepackData data,int progress);

    void onSuccess(RepackData data);

    void onError(RepackData data);

}
