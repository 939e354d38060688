/*
 * Callbacks for one compression run: start, percentage progress, then success, failure or
 * cancellation.
 */
package com.lorrelix.kriyoschool.videoLightCompressor;

public interface CompressionListener {

    void onStart();

    void onProgress(float percent);

    void onSuccess();

    void onFailure();

    void onCancelled();
}
