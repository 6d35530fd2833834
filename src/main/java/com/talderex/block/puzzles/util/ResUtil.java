package com.talderex.block.puzzles.util;

import com.talderex.block.puzzles.R;

public class ResUtil {

    /**
     * Returns the R.xml id of the level file with this name, or 0 when there is none.
     */
    public static int getXmlResId(String name) {
        // Looks the name up by reflection among R.xml's fields. Any exception, including one from
        // a null or unknown name, gives 0.
        try {
            return R.xml.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
