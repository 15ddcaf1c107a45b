/*
 * Gives FooterExtendItemCell a public no-argument form by passing null to its one-argument
 * constructor.
 */
package cn.quavatro.core.component.cell;

/**
 * 列表底部加载状态cell（列表类型 9）：CellFactory 以无参构造创建，没有重新加载的回调
 */
public class FooterItemCell extends FooterExtendItemCell {

    public FooterItemCell() {
        super(null);
    }
}
