/*
 * Essay feed item with no fields of its own; its copy constructor only forwards to the base copy,
 * it has no action URL, and it always reports itself valid.
 */
package com.mh.shortx.module.bean.feeds;

public class FeedsEssayBean extends BaseFeedsBean {

    private static final long serialVersionUID = 3921338314008048411L;

    public FeedsEssayBean() {
    }

    public FeedsEssayBean(com.mh.shortx.module.bean.feed.FeedsEssayBean bean) {
        super(bean);
    }

    @Override
    public String getActionUrl() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
