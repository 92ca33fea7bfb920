package com.cysabex.common.others.updateshare;

import com.cysabex.common.bean.IndustryKeyGridViewBean;

/**
 * 分享宫格项（图标、标题），同 IndustryKeyGridViewBean（背景色不设，为透明）
 */
public class GridViewBean extends IndustryKeyGridViewBean {
}
