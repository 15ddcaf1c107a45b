/*
 * Concrete essay feed item that adds no fields, returns no action URL and always reports itself
 * valid.
 */
package com.mh.shortx.module.bean.feed;

public class FeedsEssayBean extends BaseFeedsBean {

    private static final long serialVersionUID = 7072650825916666631L;


    @Override
    public String getActionUrl() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
