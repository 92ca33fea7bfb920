package com.cysabex.common.zlistview.enums;

/**
 * Mode for the bottom layout
 *
 */
public enum ShowMode {
    /**
     * The constant order fixes ordinal(): LayDown is 0 and PullOut is 1.
     */
    LayDown,
    PullOut
}
