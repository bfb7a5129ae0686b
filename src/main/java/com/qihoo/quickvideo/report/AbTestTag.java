package com.qihoo.quickvideo.report;

/**
 * A/B test group an event or page record belongs to.
 */
public enum AbTestTag {
    A, B
}
