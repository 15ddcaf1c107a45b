/*
 * Checks how a poster source is made from a poster bean. Its key joins type and id, and the v and
 * r fields become the member flag and the ratio.
 */
package com.mh.shortx.module.drawing.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosterSourceTest {

    @Test
    public void posterSourceCarriesTheTemplateFlagsAndKeysByTypeAndId() {
        PosterBean poster = new Gson().fromJson("{\"id\":42,\"v\":true,\"r\":150}", PosterBean.class);
        PosterSource source = PosterSource.source_by_poster(poster);
        assertEquals("tid_42", source.key());
        assertTrue(source.isVip());
        assertEquals(150, source.getRatio());
        // A null poster still yields a source, keyed as empty with id -1.
        assertEquals("empty_-1", PosterSource.source_by_poster(null).key());
    }
}
