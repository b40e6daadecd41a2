package kd.sihc.soeem.business.domain.report.chart.radar.context;

import java.util.LinkedList;
import java.util.List;

public class ColorConfig {

    public static List<byte[]> color = new LinkedList<>();

    static {

        byte[] clik8 = {(byte) 0x9E, (byte) 0x48, (byte) 0x0E};
        byte[] clik1 = {(byte) 0x5B, (byte) 0x9B, (byte) 0xD5};
        byte[] clik3 = {(byte) 0xA5, (byte) 0xA5, (byte) 0xA5};
        byte[] clik4 = {(byte) 0xFF, (byte) 0xC0, (byte) 0x00};
        byte[] clik5 = {(byte) 0x44, (byte) 0x72, (byte) 0xC4};
        byte[] clik6 = {(byte) 0x70, (byte) 0xAD, (byte) 0x47};
        byte[] clik7 = {(byte) 0x26, (byte) 0x44, (byte) 0x78};
        byte[] clik2 = {(byte) 0xED, (byte) 0x7D, (byte) 0x31};

        color.add(clik1);
        color.add(clik2);
        color.add(clik3);
        color.add(clik4);
        color.add(clik5);
        color.add(clik6);
        color.add(clik7);
        color.add(clik8);
    }

    public static byte[] getColor(int index) {
        if (color.size() - 1 < index) {
            return color.get(0);
        }
        return color.get(index);
    }
}
