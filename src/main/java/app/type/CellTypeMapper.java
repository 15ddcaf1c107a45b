/*
 * Maps an integer item type to the cell class that renders it, returning null for unknown codes; a
 * null type throws on unboxing. Code 9 maps to the footer cell and has no entry in BeanTypeMapper.
 */
package app.type;

import cn.quavatro.core.component.cell.BannerItemCell;
import cn.quavatro.core.component.cell.FooterItemCell;
import cn.quavatro.core.component.cell.ImageItemCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import functional.Lookup;

public class CellTypeMapper implements Lookup<Integer, Class<? extends ItemCell>> {

    @Override
    public Class<? extends ItemCell> get(Integer type) {
        switch (type){
            case 10:
                return ImageItemCell.class;
            case 20:
                return BannerItemCell.class;
            case 9: return FooterItemCell.class;
            default:return null;
        }
    }
}
