/*
 * Subclass of FeedsVideoBean that adds no fields or methods, so it keeps every inherited behaviour
 * unchanged.
 */
package com.mh.shortx.module.bean.feeds.detials;

import com.mh.shortx.module.bean.feeds.FeedsVideoBean;

public class FeedsDetailsVideoBean extends FeedsVideoBean {
}
