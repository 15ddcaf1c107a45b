/*
 * Lets a screen component save its state map to StateCache under a key kept in its Bundle, then
 * restore it later either synchronously or through StateCache's async path. saveState collects the
 * map, stores it only when collection succeeds, and records the key either way. restoreFromBundle
 * reads that key back and calls onStateMissing when there is no key, no stored map, or
 * restoreState fails.
 */
package statesave;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 状态可持久化即可恢复界面接口
 * 满足基本时效性的组件可以通过该接口内部缓存实现状态的存储和恢复
 * 同时对状态的恢复提供Observable支持,以在IO线程加载后在主线程中获得结果
 */
public interface StatefulComponent {
    // 将状态收集到传入的map中
    boolean collectState(Bundle activeState ,HashMap<String,Serializable> map);

    // 尝试从传入的map中恢复状态
    // activeState 当前的Bundle状态数据
    // map 从缓存中加载的持久化状态数据
    boolean restoreState(Bundle activeState ,HashMap<String,Serializable> map);

    // 当状态丢失或恢复失败时
    void onStateMissing();

    // 是否使用异步获取
    default boolean isAsyncRestore(){
        return false;
    }

    String STATE_DATA_KEY = "state_data_key";

    // 默认实现
    default boolean saveState(Bundle state,String key) {
        HashMap<String,Serializable> map = new HashMap<>();
        boolean flag= collectState(state,map);
        if (flag){
            StateCache.getInstance().saveStateMap(key,map);
        }
        // 设置状态键
        state.putString(STATE_DATA_KEY,key);
        return flag;
    };

    // 默认实现
    default void restoreFromBundle(Bundle state){
        String key = state!=null?state.getString(STATE_DATA_KEY,null):null;
        if (!TextUtils.isEmpty(key)){
            // The async path reads through getStateMap on a background thread and reports on the
            // main thread; the sync path reads through loadState on the calling thread.
            if (isAsyncRestore()){
                // 异步从缓存中恢复页面状态
                StateCache.restoreAsync(key,state,this);
            } else {
                // 从缓存中恢复页面状态
                boolean done = false;
                try {
                    HashMap<String,Serializable> map = StateCache.getInstance().loadState(key);
                     // A null map, a false return, or an exception from restoreState all lead to
                     // onStateMissing below.
                     done = map!=null && restoreState(state,map);
                } catch (Exception e) {
                }
                if (!done){
                    onStateMissing();
                }
            }
        } else {
            // 初始化状态
            onStateMissing();
        }

    };

}
