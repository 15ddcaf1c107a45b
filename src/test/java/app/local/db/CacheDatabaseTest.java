/*
 * Exercises the visitor-favour and look-history tables of the shared database instance. Each test
 * calls AppContext.init before getInstance, and tearDown closes the singleton after every test.
 */
package app.local.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.AppContext;

@RunWith(RobolectricTestRunner.class)
public class CacheDatabaseTest {

    @After
    public void tearDown() {
        CacheDatabase.closeInstance();
    }

    /**
     * Sets the id and returns the same bean, so a typed bean can be created and numbered in one
     * expression.
     */
    static <T extends BaseFeedsBean> T withId(T bean, long id) {
        bean.setId(id);
        return bean;
    }

    @Test
    public void visitorFavorsAreKeptOncePerKindAndId() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CacheDatabase db = CacheDatabase.getInstance();
        FeedsSaidBean said = withId(new FeedsSaidBean(), 5);
        FeedsEssayBean essay = withId(new FeedsEssayBean(), 5);

        assertTrue(db.addVisitorFavor(said));
        // A second add of the same favor still returns true, and the count of two below shows that
        // no duplicate row was stored.
        assertTrue(db.addVisitorFavor(said));
        // Same id, other kind of post: a favor of its own.
        assertFalse(db.hasVisitorFavor(essay));
        assertTrue(db.addVisitorFavor(essay));
        // An id of 0 is refused with false and stores nothing, which the count of two also
        // confirms.
        assertFalse(db.addVisitorFavor(withId(new FeedsSaidBean(), 0)));

        List<BaseFeedsBean> favors = db.queryVisitorFavors(50, 0, false);
        assertEquals(2, favors.size());
        // Listed favors come back with their favor flag set.
        assertTrue(favors.get(0).isFavor());

        assertTrue(db.removeVisitorFavor(said));
        assertFalse(db.hasVisitorFavor(said));
        assertTrue(db.hasVisitorFavor(essay));
    }

    @Test
    public void lookHistoryKeepsTheFirstVisitAndMapsVisitorsToUidZero() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CacheDatabase db = CacheDatabase.getInstance();

        // A uid of -1 is accepted for the visitor, and the later lookup with -1 finds the row
        // saved here.
        assertTrue(db.saveLookHistory(-1, withId(new FeedsSaidBean(), 3)));
        // Saving the same post again under uid 0 still returns true, but only one row is listed
        // for uid 0, so the first visit is the one kept.
        assertTrue(db.saveLookHistory(0, withId(new FeedsSaidBean(), 3)));

        assertEquals(1, db.listLookHistory(0, 20, 0).size());
        assertTrue(db.hasLookHistory(-1, 3));
        // Another uid does not see the visitor's row.
        assertFalse(db.hasLookHistory(8, 3));
    }
}
