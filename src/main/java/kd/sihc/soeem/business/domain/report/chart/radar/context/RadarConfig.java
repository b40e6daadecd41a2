package kd.sihc.soeem.business.domain.report.chart.radar.context;

import java.io.Serializable;

/**
 * Line widths, in points, of a radar chart: each series' outline and the value axis' grid.
 */
public class RadarConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double serialLineWidth = 1.5D;

    private Double gridLineWidth = 0.5D;

    public Double getSerialLineWidth() {
        return serialLineWidth;
    }

    public void setSerialLineWidth(Double serialLineWidth) {
        this.serialLineWidth = serialLineWidth;
    }

    public Double getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(Double gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }
}
