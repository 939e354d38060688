package com.lorrelix.kriyoschool.videoLightCompressor;

/**
 * enum class for the video quality
 */

public enum VideoQuality {
    /**
     * Three quality levels, declared from highest to lowest, so ordinal 0 is HIGH.
     */
    HIGH, MEDIUM, LOW;
}
