package com.cysabex.common.zlistview.enums;

/**
 * Several kinds of mode for user-choice
 *
 */
public enum Mode {
    /**
     * a layout can be opened only, if there isn't any other opened
     */
    Single,

    /**
     * layouts are totally independent, you can open or close anyone you want
     */
    Multiple,
}
