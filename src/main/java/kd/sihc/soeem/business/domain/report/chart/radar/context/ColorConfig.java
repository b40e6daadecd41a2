package kd.sihc.soeem.business.domain.report.chart.radar.context;

import java.util.LinkedList;
import java.util.List;

public class ColorConfig {

    public static List<byte[]> color = new LinkedList<>();

    static {

        byte[] clik8 = {};
        byte[] clik1 = {};
        byte[] clik3 = {};
        byte[] clik4 = {};
        byte[] clik5 = {};
        byte[] clik6 = {};
        byte[] clik7 = {};
        byte[] clik2 = {};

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
