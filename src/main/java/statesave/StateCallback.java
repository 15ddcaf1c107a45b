/*
 * Declares a check and an apply step for a loaded state map.
 */
package statesave;

import java.io.Serializable;
import java.util.HashMap;

public interface StateCallback {
    boolean validate(HashMap<String,Serializable> map);

    void apply(HashMap<String,Serializable> map) throws Exception;
}
