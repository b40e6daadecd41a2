/*
 * Holds a fixed, ordered palette of three-byte RGB colors, built once in a static block. It
 * returns an entry by position and falls back to the first entry when the position is past the
 * end.
 */
package kd.sihc.soeem.business.domain.report.chart.radar.context;

import java.util.LinkedList;
import java.util.List;

public class ColorConfig {

    /**
     * The order of the add calls, not the order of declaration, sets each color's index.
     */
    public static List<byte[]> color = new LinkedList<>();

    static {

        byte[] brown = {(byte) 0x9E, (byte) 0x48, (byte) 0x0E};
        byte[] lightBlue = {(byte) 0x5B, (byte) 0x9B, (byte) 0xD5};
        byte[] gray = {(byte) 0xA5, (byte) 0xA5, (byte) 0xA5};
        byte[] gold = {(byte) 0xFF, (byte) 0xC0, (byte) 0x00};
        byte[] blue = {(byte) 0x44, (byte) 0x72, (byte) 0xC4};
        byte[] green = {(byte) 0x70, (byte) 0xAD, (byte) 0x47};
        byte[] darkBlue = {(byte) 0x26, (byte) 0x44, (byte) 0x78};
        byte[] orange = {(byte) 0xED, (byte) 0x7D, (byte) 0x31};

        color.add(lightBlue);
        color.add(orange);
        color.add(gray);
        color.add(gold);
        color.add(blue);
        color.add(green);
        color.add(darkBlue);
        color.add(brown);
    }

    public static byte[] getColor(int index) {
        // With eight entries, index 8 gives 7 < 8 and returns entry 0, while index 7 returns the
        // last entry.
        if (color.size() - 1 < index) {
            return color.get(0);
        }
        return color.get(index);
    }
}
