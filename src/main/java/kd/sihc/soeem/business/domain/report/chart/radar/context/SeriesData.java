package kd.sihc.soeem.business.domain.report.chart.radar.context;

import java.io.Serializable;
import java.util.List;

/**
 * One series of a radar chart: its title, one value a category, its fill transparency (thousandths of a
 * percent) and its 3-byte RGB colour.
 */
public class SeriesData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String seriesType;

    private List<Double> value;

    private int transparency;

    private byte[] color;

    public String getSeriesType() {
        return seriesType;
    }

    public void setSeriesType(String seriesType) {
        this.seriesType = seriesType;
    }

    public List<Double> getValue() {
        return value;
    }

    public void setValue(List<Double> value) {
        this.value = value;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public byte[] getColor() {
        return color;
    }

    public void setColor(byte[] color) {
        this.color = color;
    }
}
