package com.cysabex.common.zlistview.enums;

/**
 * The enumeration of the direction.
 *
 */
public enum DragEdge {
    /**
     * The constant order fixes ordinal(): Left 0, Right 1, Top 2, Bottom 3.
     */
    Left,
    Right,
    Top,
    Bottom
}
