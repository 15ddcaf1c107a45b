/*
 * Maps an integer item type to its bean class, sharing codes 10 and 20 with CellTypeMapper.
 * Unknown codes return null, and a null type throws because the switch unboxes it.
 */
package app.type;

import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.bean.common.ImageBean;

import functional.Lookup;

public class BeanTypeMapper implements Lookup<Integer, Class<? extends BaseBean>> {

    @Override
    public Class<? extends BaseBean> get(Integer type) {
        switch (type){
            case 10:
                return ImageBean.class;
            case 20:
                return BannerBean.class;
            default:return null;
        }
    }
}
