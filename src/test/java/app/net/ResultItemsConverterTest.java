/*
 * Checks how the response converter turns a JSON envelope into a result page. Only envelopes with
 * code 0 carry beans. Within them, each item is mapped to a bean class by its cate number through
 * the lookup list. Items of an unknown cate or lacking an icon are dropped, as are header groups
 * with no items. convert lets the test JSON be written with single quotes and swaps them for
 * double quotes before parsing.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.bean.common.ImageBean;

import com.google.gson.Gson;

import functional.Lookup;

import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultItemsConverterTest {

    /**
     * Maps cate 10 to the image bean and cate 20 to the banner bean; any other cate yields null,
     * and such items do not reach the page.
     */
    final Lookup<Integer, Class<? extends BaseBean>> cates = cate -> cate == 10 ? ImageBean.class : cate == 20 ? BannerBean.class : null;
    final ResultItemsConverter converter = new ResultItemsConverter(new Gson(), Collections.singletonList(cates));

    ResultItemsModel convert(String json) {
        return converter.convert(ResponseBody.create(null, json.replace('\'', '"')));
    }

    @Test
    public void anOkPageKeepsTheValidBeansOfKnownCates() {
        ResultItemsModel page = convert("{'code':0,'msg':'','has':false,'base':'b2','data':["
                + "{'cate':10,'icon':'http://h/a.gif','w':200,'h':100},{'cate':10,'w':1},{'cate':99,'icon':'http://h/c.png'}],"
                + "'header':[{'cate':20,'items':[{'icon':'http://h/b.png','url':'http://h/'}]},{'cate':20,'items':[]}]}");

        assertEquals(0, page.getCode());
        assertFalse(page.isHasData());
        assertEquals("b2", page.getBase());
        List data = page.getData();
        // Of the three data items only the first survives: the second has no icon, and cate 99 has
        // no class.
        assertEquals(1, data.size());
        ImageBean image = (ImageBean) data.get(0);
        assertTrue(image.isGif());
        // 200 wide over 100 high gives the aspect ratio 2.0; the .gif icon makes isGif true.
        assertEquals(2.0F, image.getAspectRatio(), 0.001F);
        // The second header group has an empty item list and is dropped.
        assertEquals(1, page.getHeader().size());
        assertEquals("http://h/", ((BannerBean) page.getHeader().get(0)).getItemBeans().get(0).getUrl());
    }

    @Test
    public void anEnvelopeWithoutCodeZeroCarriesNoBeans() {
        ResultItemsModel bare = convert("{'data':[{'cate':10,'icon':'http://h/a.png'}]}");
        // With no code field the page reports -1 and a fixed failure message, has-data stays true,
        // and the data is null even though an item was sent.
        assertEquals(-1, bare.getCode());
        assertEquals("服务数据获取失败", bare.getMsg());
        assertTrue(bare.isHasData());
        assertNull(bare.getData());

        ResultItemsModel end = convert("{'code':1,'msg':'no more','data':[{'cate':10,'icon':'http://h/a.png'}]}");
        // A nonzero code is kept along with the server's message, but the items are still
        // discarded.
        assertEquals(1, end.getCode());
        assertEquals("no more", end.getMsg());
        assertNull(end.getData());
    }
}
