/*
 * Checks conversions among the feed and user beans. A legacy daily item and an old daily sentence
 * are turned into current types, an icon is built from a JSON string, and a user's phone is masked
 * and membership tested.
 */
package com.mh.shortx.module.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mh.shortx.module.bean.common.Icon;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.user.UserDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsBeansTest {

    @Test
    public void legacyDailyItemIsCopiedAndFallsBackToItsFirstIcon() {
        // The legacy bean is in the feed package and the current one in feeds. Gson fills the
        // legacy one from a JSON item with a single icon.
        com.mh.shortx.module.bean.feed.FeedsDailyBean old = new Gson().fromJson(
                "{\"id\":9,\"title\":\"t\",\"note\":\"n\",\"content\":\"c\",\"icons\":[{\"url\":\"http://a/1.jpg\",\"w\":3,\"h\":4}]}",
                com.mh.shortx.module.bean.feed.FeedsDailyBean.class);
        FeedsDailyBean bean = new FeedsDailyBean(old);
        assertEquals(9, bean.getId());
        assertEquals("n", bean.getNote());
        assertEquals("c", bean.getContent());
        // No icon string was given, so the copied bean takes the URL of the first entry in icons.
        assertEquals("http://a/1.jpg", bean.getIcon());
    }

    @Test
    public void oldDailySentenceBecomesAFeedWithTitleAndContentJoined() {
        com.mh.shortx.model.bean.app.DailyFeedsBean daily = new Gson().fromJson(
                "{\"title\":\"t\",\"content\":\"c\",\"icon\":\"http://a/3.jpg\"}",
                com.mh.shortx.model.bean.app.DailyFeedsBean.class);
        // The second argument becomes the id, since the old sentence JSON carries none.
        com.mh.shortx.model.bean.app.FeedsDataBean feed = new com.mh.shortx.model.bean.app.FeedsDataBean(daily, 5);
        assertEquals(5, feed.getId());
        // Title and content are joined with a newline between them.
        assertEquals("t\nc", feed.getTitle());
        assertEquals(3001, feed.getType());
        assertTrue(feed.isValid());
    }

    @Test
    public void iconUrlHoldingJsonIsParsed() {
        Icon icon = new Icon("{\"url\":\"http://a/2.png\",\"w\":30,\"h\":40}");
        assertEquals("http://a/2.png", icon.getUrl());
        assertEquals(30, icon.getW());
        assertEquals(40, icon.getH());
        // JSON without a url field yields an icon that is not valid.
        assertFalse(new Icon("{\"w\":1}").isValid());
    }

    @Test
    public void phoneIsMaskedAndMembershipNeedsALevelAndAFutureExpiry() {
        UserDetailBean user = new UserDetailBean();
        user.setPhone("13812345678");
        assertEquals("138****5678", user.getEncryptPhone());
        user.setMember_level(1);
        // Expiry is in seconds, so the millisecond clock is divided by 1000. Ten seconds past
        // expiry means no membership, even with level 1.
        user.setMember_expiry(System.currentTimeMillis() / 1000 - 10);
        assertFalse(user.isMember());
        user.setMember_expiry(System.currentTimeMillis() / 1000 + 3600);
        assertTrue(user.isMember());
    }
}
