/*
 * Holds the list of region names and a table from the two-letter flag a controller reports to the
 * names where it may run. Lookup.regionsOf is the only way into the table, and it turns an unknown
 * flag into an empty list instead of null.
 */
package region;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The regions where a controller may run, by the region flag it reports. The names are those that
 * the address server answers and MainActivity.showFlag tells apart.
 */
public final class RegionTable {
    /**
     * Every region name, in the order the region picker offers them. "全球" stands for anywhere.
     */
    public static final List<String> REGIONS = Collections.unmodifiableList(Arrays.asList(
            "全球", "中国大陆", "中国香港澳门台湾", "泰国", "美国", "菲律宾", "阿拉伯联合酋长国迪拜",
            "马来西亚", "新加坡", "日本"));

    public static final class Limits {
        /**
         * Filled once by the static block below and never changed afterwards.
         */
        private static final Map<String, List<String>> BY_FLAG = new HashMap<>();

        static {
            // "EA" maps to the whole list, "全球" included, so such a controller may run anywhere.
            BY_FLAG.put("EA", REGIONS);
            BY_FLAG.put("E2", Collections.singletonList("中国大陆"));
            BY_FLAG.put("E3", Collections.singletonList("中国香港澳门台湾"));
            BY_FLAG.put("E4", Collections.singletonList("泰国"));
            BY_FLAG.put("E5", Collections.singletonList("美国"));
            BY_FLAG.put("E6", Collections.singletonList("菲律宾"));
            BY_FLAG.put("E7", Collections.singletonList("阿拉伯联合酋长国迪拜"));
            // One flag can cover more than one region, so callers must treat the result as a list
            // and not as a single name.
            BY_FLAG.put("E8", Arrays.asList("马来西亚", "新加坡"));
            BY_FLAG.put("E9", Collections.singletonList("日本"));
        }

        public static final class Lookup {
            /**
             * The region names where a controller reporting this flag may run; none for an unknown
             * flag.
             */
            public static List<String> regionsOf(String flag) {
                List<String> regions = BY_FLAG.get(flag);
                // e.g. "E1", which has no entry, gives an empty list; the lists returned are
                // shared and fixed in size, so callers must not change them.
                return regions == null ? Collections.<String>emptyList() : regions;
            }
        }
    }
}
