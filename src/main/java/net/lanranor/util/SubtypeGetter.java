package net.lanranor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a bit mask of subtypes into its values: 5 gives [1, 4].
 */
public class SubtypeGetter {

    public static List<Integer> getAll(int mask) {
        List<Integer> values = new ArrayList<>();
        // bit != 0 ends the loop once the shift passes the sign bit, so a mask with the top bit
        // set still terminates. A zero or negative mask gives an empty list.
        for (int bit = 1; bit != 0 && bit <= mask; bit <<= 1) {
            if ((mask & bit) != 0) values.add(bit);
        }
        return values;
    }
}
