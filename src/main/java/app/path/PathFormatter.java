/*
 * Builds a JSONPath-style string from parallel per-level arrays. It starts with $ and then appends
 * an index or a property name for each of the first indexCnt levels.
 */
package app.path;

public final class PathFormatter {

    public static final int KIND_1 = 1, KIND_2 = 2, KIND_3 = 3, KIND_4 = 4, KIND_5 = 5, KIND_6 = 6, KIND_7 = 7, KIND_8 = 8;

    /**
     * 构造 JSONPath：以 $ 开头，下标写成 [i]，属性名写成 .key
     *
     * @param indexCnt 层数
     * @param types    每层的类型，kind_1-8
     * @param keys     每层的key
     * @param indexs   每层的下标
     * @return 路径字符串
     */
    public static String buildPath(int indexCnt, int[] types, String[] keys, int[] indexs) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('$');
        for (int i = 0; i < indexCnt; i++) {
            // Kinds 1 and 2 append a bracketed index, and kinds 3 to 5 append a dot and a key.
            // Kinds 6 to 8, and any other value, add nothing for that level.
            switch (types[i]) {
                case KIND_1:
                case KIND_2: {
                    stringBuilder.append('[');
                    stringBuilder.append(indexs[i]);
                    stringBuilder.append(']');
                    break;
                }
                case KIND_3:
                case KIND_4:
                case KIND_5: {
                    stringBuilder.append('.');
                    // A null key still writes the dot. Example: types {1, 3}, indexs {2, 0} and
                    // keys {null, "name"} give $[2].name.
                    if (keys[i] != null) {
                        stringBuilder.append(keys[i]);
                    }
                    break;
                }
            }
        }
        return stringBuilder.toString();
    }
}
