/*
 * Holds static time helpers: a binary search that finds which segment of an ascending array a
 * value falls in, a month difference taken from a lunar year table, and a Calendar difference
 * rounded to a chosen unit.
 */
package util.time;

import java.util.Calendar;

public class TimeDiffUtils {
    /**
     * 给定某时间位于时间序列的哪一段
     *
     * @param a 时间序列（由小到大）
     * @param v 时间
     * @return 时间所在段的下标
     */
    public static int findFloorIndex(int[] a, int v) {
        // Returns -1 only for a null or empty array. Values below the first element clamp to 0,
        // and values above the last clamp to the last index.
        if (a == null || a.length == 0) {
            return -1;
        }
        int first = 0;
        int end = a.length - 1;
        if (v <= a[first]) {
            return first;
        } else if (v >= a[end]) {
            return end;
        }
        // Keeps a[first] < v < a[end] and halves the gap. For a = {0,10,20,30} and v = 15, first
        // moves to 1, end to 2, and 1 is returned.
        while (end - first > 1) {
            int middle = (end + first) / 2;
            int value = a[middle];
            if (value > v) {
                end = middle;
            } else if (value < v) {
                first = middle;
            } else {
                return middle;
            }
        }
        if (a[end] == v) {
            return end;
        }
        int start_value = a[first];
        return first;
    }

    /**
     * 按年份数据表计算某年某月或下一月的时间差
     *
     * @param year      年
     * @param month     月
     * @param next_date 用月或下一月计算时间差
     * @return 月份时间差
     */
    public static long getTableDiff(int year, int month, boolean next_date) {
        // table[0] holds the leap month number, or zero when the year has none; later entries are
        // indexed by month.
        short[] table = LunarTable.getYearTable(year);
        int date = month;
        if (next_date) {
            date = month + 1;
        }
        // 有闰月且当前月份在闰月之后时，表下标后移一位
        if (table[0] > 0 && month > table[0]) {
            // For example, with leap month 4, month 6 and next_date true, the index goes 6, then
            // 7, then 8.
            date++;
        }
        return LunarTable.getMonthDiff(year, month, table[date]);
    }

    /**
     * 获取两时间之间的时间差
     *
     * @param s    任意时间
     * @param e    任意时间
     * @param unit 数值的单位
     * @return 时间差
     */
    public static long diffBetween(LunarCalendar s, LunarCalendar e, int unit) {
        // LunarCalendar is passed as a Calendar, so it must extend Calendar.
        return diffInUnits(s, e, unit);
    }

    /**
     * 按给定精度返回两个时间差
     *
     * @param s    任意时间
     * @param e    任意时间
     * @param unit 精度
     * @return 两时间差值（时间差）
     */
    public static long diffInUnits(Calendar s, Calendar e, int unit) {
        // 月按 30 天、年按 365 天计算，结果取最接近的整数
        switch (unit) {
            // The result is s minus e, so it is positive when s is later. Math.rint rounds halves
            // to even: 90 s gives 2 minutes, 150 s gives 2 as well.
            case Calendar.SECOND: {
                return (long) Math.rint((s.getTimeInMillis() - e.getTimeInMillis()) / 1000.0);
            }
            case Calendar.MINUTE: {
                return (long) Math.rint((s.getTimeInMillis() - e.getTimeInMillis()) / 60000.0);
            }
            case Calendar.HOUR: {
                return (long) Math.rint((s.getTimeInMillis() - e.getTimeInMillis()) / 3.6E06);
            }
            case Calendar.DATE: {
                return (long) Math.rint((s.getTimeInMillis() - e.getTimeInMillis()) / 8.64E07);
            }
            case Calendar.MONTH: {
                return (long) Math.rint((s.getTimeInMillis() - e.getTimeInMillis()) / 2.592E09);
            }
            case Calendar.YEAR: {
                return (long) Math.rint((s.getTimeInMillis() - e.getTimeInMillis()) / 3.1536E10);
            }
            // Any other field, including Calendar.HOUR_OF_DAY or WEEK_OF_YEAR, returns -1.
            default: {
                return -1;
            }
        }
    }
}
