/*
 * An observer that copies a processed feed bean's favor flag into a feed cell's view holder. The
 * holder is handed to WeakRefObserver and comes back as the reference argument of its callbacks.
 */
package com.mh.shortx.module.cell.feed.handler;

import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.cell.feed.BaseFeedsCell;

import app.rx.WeakRefObserver;

public class RxFeedsDataObservable extends WeakRefObserver<BaseFeedsCell.ViewHolder, BaseFeedsBean> {
    public RxFeedsDataObservable(BaseFeedsCell.ViewHolder reference) {
        super(reference);
    }

    @Override
    public void onReferenceNext(BaseFeedsCell.ViewHolder reference, BaseFeedsBean result) {
        // A null reference drops the result, so no view is touched.
        if(reference!=null){
            reference.setFavorStatus(result.isFavor());
        }
    }

    /**
     * Errors are ignored and the favor status already shown stays as it was.
     */
    @Override
    public void onReferenceError(BaseFeedsCell.ViewHolder reference, Throwable e) {

    }
}
