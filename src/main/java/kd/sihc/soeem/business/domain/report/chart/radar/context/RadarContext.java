/*
 * Carries what the radar chart builder needs: the category names, the series drawn over them, and
 * the style settings. RadarChartService fills it from JSON, and the no-argument constructor and
 * setters let the parser populate it.
 */
package kd.sihc.soeem.business.domain.report.chart.radar.context;

import java.io.Serializable;
import java.util.List;

public class RadarContext implements Serializable {

    private static final long serialVersionUID = 1L;

    // 维度
    private List<String> categorieList;

    // 序列数据
    private List<SeriesData> seriesDataList;

    /**
     * This single config is shared by every series and supplies the series and grid line widths.
     */
    private RadarConfig radarConfig;

    public RadarContext(){

    }

    /**
     * Stores the given lists as they are, without copying them.
     */
    public RadarContext(List<String> dimensions, List<SeriesData> series, RadarConfig radarConfig) {
        this.categorieList = dimensions;
        this.seriesDataList = series;
        this.radarConfig = radarConfig;
    }

    public List<String> getCategorieList() {
        return categorieList;
    }

    public void setCategorieList(List<String> categorieList) {
        this.categorieList = categorieList;
    }

    public List<SeriesData> getSeriesDataList() {
        return seriesDataList;
    }

    public void setSeriesDataList(List<SeriesData> seriesDataList) {
        this.seriesDataList = seriesDataList;
    }

    public RadarConfig getRadarConfig() {
        return radarConfig;
    }

    public void setRadarConfig(RadarConfig radarConfig) {
        this.radarConfig = radarConfig;
    }
}
