/*
 * Lazily created, process-wide factory that maps an integer cell type to an ItemCell class, then
 * gets the instance from the inherited weak-reference cache, keyed by class name. The
 * type-to-class lookups are collected once, on the first createCell, from the application's
 * registerCells. destroyInstance clears the cache and drops the singleton, so the next getInstance
 * starts empty and registers providers again.
 */
package cell;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import functional.Lookup;

import app.cache3.WeakReferenceCache;

/**
 * 创建一个Cell cell的实例
 */
public class CellFactory extends WeakReferenceCache<String, ItemCell> {

    /**
     * 单例的句柄
     */
    public static volatile CellFactory instance;

    public List<Lookup<Integer, Class<? extends ItemCell>>> cellProviders;

    public static void destroyInstance() {
        if (null != instance) {
            instance.clear();
        }
        instance = null;
    }

    public static CellFactory getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // constructed instance.
        if (instance == null) {
            synchronized (CellFactory.class) {
                if (instance == null) {
                    instance = new CellFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 创建一个cell
     *
     * @param type cell的类型
     * @return cell item 或者null
     */
    public ItemCell createCell(int type) {
        if (null == cellProviders) {
            cellProviders = Collections.synchronizedList(new ArrayList<>());
            BaseApplication.getInstance().registerCells(cellProviders);
        }
        Class<? extends ItemCell> target = null;
        // Providers are asked in registration order, and the first non-null class wins. Null
        // providers are skipped, and a type that no provider knows returns null.
        for (Lookup<Integer, Class<? extends ItemCell>> r : cellProviders) {
            if (null == r) {
                continue;
            }
            target = r.get(type);
            if (null != target) {
                break;
            }
        }
        if (null == target) {
            return null;
        }
        return newCell(target);
    }

    /**
     * 创建一个cell
     *
     * @param clazz cell的类
     * @return cell item
     */
    public ItemCell newCell(Class<? extends ItemCell> clazz) {
        return getOrCreate(clazz.getName(), clazz);
    }
}
