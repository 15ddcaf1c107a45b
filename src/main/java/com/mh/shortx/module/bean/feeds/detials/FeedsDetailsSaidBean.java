/*
 * Subclass of FeedsSaidBean that adds no fields or methods, so it keeps every inherited behaviour
 * unchanged.
 */
package com.mh.shortx.module.bean.feeds.detials;

import com.mh.shortx.module.bean.feeds.FeedsSaidBean;

public class FeedsDetailsSaidBean extends FeedsSaidBean {
}
