/*
 * Base of the list cells. Each subclass makes its own ViewHolder and binds typed data through the
 * untyped getView entry. Data is claimed through isModelView, which tests the item against the
 * class bound to D. resolveModelClass finds that class once per instance by walking the generic
 * superclass chain and substituting type variables, so generic subclasses in between still
 * resolve. Span weight, isSpanFull, the attach and detach hooks and clear are defaults that
 * subclasses may override.
 */
package cn.quavatro.core.widget.adapter.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表中一种数据的视图：D 为它展示的数据类型，VH 为它的 ViewHolder。
 * 适配器用 isModelView 判断一条数据是否由这个 cell 展示（数据是 D 的实例）。
 * 子类须有公开的无参构造方法（CellFactory 以反射创建）。
 */
public abstract class ItemCell<D, VH extends ItemCell.ViewHolder> {

    /**
     * 一整行的占位权重
     */
    public static final int SPAN_WEIGHT_FULL = 300;

    /**
     * 由泛型参数解析出的数据类型，首次使用时解析
     */
    public Class<?> modelClass;

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, D data, int position);

    /**
     * 适配器的绑定入口：转换类型后交给 onBindViewHolder
     */
    @SuppressWarnings("unchecked")
    public void getView(ViewHolder holder, Object data, int position) {
        // The casts are unchecked. A wrong holder or data type surfaces as a ClassCastException
        // when the subclass's typed onBindViewHolder is entered.
        onBindViewHolder((VH) holder, (D) data, position);
    }

    /**
     * 数据是否由这个 cell 展示
     */
    public boolean isModelView(Object data) {
        // A null item never matches any cell.
        if (data == null) {
            return false;
        }
        // The class is resolved once and cached per instance. If two threads race here, both
        // compute the same value.
        if (modelClass == null) {
            modelClass = resolveModelClass(getClass());
        }
        // An unresolvable type leaves null, so the cell matches nothing. Instances of subclasses
        // of D also match.
        return modelClass != null && modelClass.isInstance(data);
    }

    /**
     * 占位权重，一整行为 300
     */
    public int getSpanCountWeight() {
        // By default a cell takes the whole row.
        return SPAN_WEIGHT_FULL;
    }

    /**
     * 释放 cell 持有的资源，默认无操作
     */
    public void clear() {
    }

    public static View inflate(ViewGroup parent, int layoutId) {
        return ViewHolder.inflate(parent, layoutId);
    }

    /**
     * 沿继承链找出 ItemCell 第一个类型参数对应的类
     */
    public static Class<?> resolveModelClass(Class<?> clazz) {
        // Walks from clazz up to ItemCell and records, for each generic superclass, which actual
        // argument each type variable takes. Take class A<T extends Foo> extends ItemCell<T, VH>
        // and class B extends A<Bar>. At B, T maps to Bar. At A, the argument T is looked up as
        // Bar, so D maps to Bar and the result is Bar. ItemCell itself, or a raw superclass,
        // leaves D unbound and gives null.
        Type type;
        Class<?> current = clazz;
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        while (current != null && current != ItemCell.class) {
            Type superType = current.getGenericSuperclass();
            Class<?> superClass = current.getSuperclass();
            if (superType instanceof ParameterizedType && superClass != null) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < args.length && i < vars.length; i++) {
                    Type arg = args[i];
                    // A variable already bound lower in the chain is replaced by its binding,
                    // possibly over several steps, before it is stored.
                    while (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
            }
            current = superClass;
        }
        type = bindings.get(ItemCell.class.getTypeParameters()[0]);
        // A parameterized argument is reduced to its raw class, so D bound as List<String> gives
        // List.
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        // D still unbound to a concrete type, as in a generic cell never given an argument, falls
        // back to its first bound. T extends Number gives Number; an unbounded variable gives
        // Object.
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            type = bounds.length > 0 ? bounds[0] : null;
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            }
        }
        // Wildcards and arrays are not Class instances, so they give null.
        return type instanceof Class ? (Class<?>) type : null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static View inflate(ViewGroup parent, int layoutId) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }

        /**
         * 瀑布流时是否撑满整行
         */
        public boolean isSpanFull() {
            // Defaults to false. Holders that should span the full row in a staggered layout
            // override it.
            return false;
        }

        /**
         * attached and detached are empty hooks for subclasses.
         */
        public void attached() {
        }

        public void detached() {
        }
    }
}
