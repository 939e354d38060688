/*
 * Reports compression progress as a percentage, or that the run was cancelled.
 */
package com.lorrelix.kriyoschool.videoLightCompressor;

public interface CompressionProgressListener {

    void onProgressChanged(float percent);

    void onProgressCancelled();
}
