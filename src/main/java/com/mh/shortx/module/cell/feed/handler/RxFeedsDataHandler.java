/*
 * An RxJava mapping step that fills in a feed bean's favor flag once and returns the same bean. It
 * checks the local cache database under the current user's id when the id is positive, and the
 * visitor favor store otherwise.
 */
package com.mh.shortx.module.cell.feed.handler;

import androidx.annotation.NonNull;

import com.mh.shortx.module.bean.feeds.BaseFeedsBean;

import io.reactivex.functions.Function;

import app.user.UserManager;

import app.local.db.CacheDatabase;

public class RxFeedsDataHandler implements Function<BaseFeedsBean, BaseFeedsBean> {

    @Override
    public BaseFeedsBean apply(@NonNull BaseFeedsBean data) {
        // The processed flag lets later passes skip the database lookup. It is set before the
        // lookup, so a lookup that throws still leaves the bean marked as processed.
        if(data!=null && !data.isProcessed()){
            long uid = UserManager.getInstance().getUid();
            // A uid of zero or below takes the visitor branch.
            if(uid>0){
                data.setProcessed(true);
                data.setFavor(CacheDatabase.getInstance().hasFavor(uid,data));
            }else{
                data.setProcessed(true);
                data.setFavor(CacheDatabase.getInstance().hasVisitorFavor(data));
            }
        }
        return data;
    }
}
