/*
 * Turns a JSON description of a radar chart into an Apache POI chart inside a Word document. The
 * static entry point parses the JSON into a RadarContext and passes it to one shared instance.
 * That instance adds a bottom legend, builds a category axis and a value axis, adds one filled
 * series per SeriesData, and then plots the chart. Every series shares the one category list, so
 * each series' values are matched to category names by position. RadarConfig supplies the line
 * widths, while each SeriesData carries its own color and transparency.
 */
package kd.sihc.soeem.business.domain.report.chart.radar;

import com.alibaba.fastjson.JSON;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soeem.business.domain.report.chart.radar.context.RadarConfig;
import kd.sihc.soeem.business.domain.report.chart.radar.context.RadarContext;
import kd.sihc.soeem.business.domain.report.chart.radar.context.SeriesData;
import kd.sihc.soeem.common.utils.StopWatchUtils;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.poi.xddf.usermodel.XDDFColor;
import org.apache.poi.xddf.usermodel.XDDFLineProperties;
import org.apache.poi.xddf.usermodel.XDDFShapeProperties;
import org.apache.poi.xddf.usermodel.XDDFSolidFillProperties;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.AxisTickLabelPosition;
import org.apache.poi.xddf.usermodel.chart.AxisTickMark;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.RadarStyle;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFRadarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;

/**
 * 蜘蛛图业务层
 */
public class RadarChartService {

    /**
     * Logs the raw input on every call and logs the cause when parsing fails.
     */
    private static final Log LOG = LogFactory.getLog(RadarChartService.class);

    /**
     * The instance holds no fields, so one shared object serves every call.
     */
    private static final RadarChartService radarChartService = new RadarChartService();

    /**
     * @param dataValue 数据格式：RadarContext对象的JSON，包含维度名称列表、序列数据列表和配置
     */
    public static void createRadarChart(XWPFChart chart, Object dataValue) {

        LOG.info("RadarChartService.createRadarChart dataValue : {}",dataValue);
        // Null input returns at once and leaves the chart unchanged.
        if (Objects.isNull(dataValue)) {
            return;
        }

        RadarContext radarContext = null;
        // A parse failure is logged with its cause and rethrown as KDBizException, so callers get
        // a business exception instead of a fastjson one.
        try {
            radarContext = JSON.parseObject(dataValue.toString(), RadarContext.class);
        } catch (Exception exception) {
            LOG.error("RadarChartService.createRadarChart parse object error ->",exception);
            throw new KDBizException(ResManager.loadKDString("", "EvalTaskBaseEdit_14", "",new Object[0]));
        }
        radarChartService.getRadarChart(radarContext, chart);
    }

    private void getRadarChart(RadarContext radarContext, XWPFChart chart) {

        // Times the whole build and reports it through stopWatchTime once plotting is done.
        StopWatch stopWatch = StopWatchUtils.startWatchTime();

        // Legend entries come from the series titles set in configSerialData.
        chart.getOrAddLegend().setPosition(LegendPosition.BOTTOM);
        // 定义维度数据
        XDDFCategoryDataSource source = XDDFDataSourcesFactory.fromArray(radarContext.getCategorieList().toArray(new String[0]));
        // 根据配置创建蜘蛛图表对应图形
        XDDFRadarChartData radarChart = this.createChartData(chart, radarContext.getRadarConfig());
        // 设置蜘蛛图序列
        for (SeriesData seriesData : radarContext.getSeriesDataList()) {
            // Every series gets the same RadarConfig, so line widths are the same for all of them
            // and only color and transparency differ.
            this.configSerialData(radarChart, source, seriesData, radarContext.getRadarConfig());
        }

        // All series are added before plot so that they are part of the chart it writes.
        chart.plot(radarChart);

        StopWatchUtils.stopWatchTime(stopWatch,RadarChartService.class,"getRadarChart",null);

    }

    /**
     * 创建图形对象
     */
    private XDDFRadarChartData createChartData(XWPFChart chart, RadarConfig radarConfig) {

        // The category axis carries the dimension labels, and the value axis carries the radial
        // scale.
        XDDFCategoryAxis xAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
        XDDFValueAxis yAxis = chart.createValueAxis(AxisPosition.LEFT);
        // Hiding the value axis labels and tick marks leaves only its grid lines visible.
        yAxis.setTickLabelPosition(AxisTickLabelPosition.NONE);
        yAxis.setCrosses(AxisCrosses.AUTO_ZERO);
        yAxis.setMajorTickMark(AxisTickMark.NONE);
        // y轴网格线
        this.configGridProperties(yAxis, radarConfig);
        // 设置样式
        XDDFRadarChartData radarChart = (XDDFRadarChartData) chart.createData(ChartTypes.RADAR, xAxis, yAxis);
        // The FILLED style draws each series as an area, which is why configSerialData gives each
        // series a fill with alpha.
        radarChart.setStyle(RadarStyle.FILLED);
        radarChart.setVaryColors(Boolean.TRUE);
        radarChart.setVaryColors(Boolean.FALSE);

        return radarChart;
    }

    /**
     * 设置序列数据
     */
    private void configSerialData(XDDFRadarChartData radarChart, XDDFDataSource<String> categoryData, SeriesData seriesData, RadarConfig radarConfig) {
        // 设置数据
        XDDFNumericalDataSource<Double> valueDataSource = XDDFDataSourcesFactory.fromArray(seriesData.getValue().toArray(new Double[0]));
        // Values are paired with categories by index: categories [A, B, C] with values [3.0, 4.5,
        // 2.0] put 3.0 on A and 2.0 on C.
        XDDFChartData.Series series = radarChart.addSeries(categoryData, valueDataSource);
        // 设置序列名称
        series.setTitle(seriesData.getSeriesType(), null);
        // 设置蜘蛛图边框样式
        XDDFLineProperties lineProps = new XDDFLineProperties();
        // The raw XML object is used because the outline color is written directly as an sRGB
        // solid fill.
        CTLineProperties ctLine = lineProps.getXmlObject();
        lineProps.setWidth(radarConfig.getSerialLineWidth());
        CTSolidColorFillProperties ctSolidColor = ctLine.addNewSolidFill();
        // The outline and the interior fill below use the same seriesData color.
        ctSolidColor.addNewSrgbClr().setVal(seriesData.getColor());
        series.setLineProperties(lineProps);
        // 设置蜘蛛图样式，内部填充颜色
        XDDFSolidFillProperties xddfSolidFillProperties = new XDDFSolidFillProperties(XDDFColor.from(seriesData.getColor()));
        CTSolidColorFillProperties xmlObject = xddfSolidFillProperties.getXmlObject();
        // Alpha is added only to the fill's sRGB color, so the interior can be see-through while
        // the outline stays opaque; in DrawingML, 100000 is fully opaque and 50000 is half.
        xmlObject.getSrgbClr().addNewAlpha().setVal(seriesData.getTransparency());
        series.setFillProperties(xddfSolidFillProperties);

    }

    /**
     * 设置y轴网格线样式
     */
    private void configGridProperties(XDDFValueAxis yAxis, RadarConfig radarConfig){

        // 设置网格线样式
        XDDFShapeProperties yGridProperties = yAxis.getOrAddMajorGridProperties();
        // Only the width is set, so the grid line color keeps its default.
        XDDFLineProperties yGridLine = new XDDFLineProperties();
        // 设置网格线宽度
        yGridLine.setWidth(radarConfig.getGridLineWidth());
        // These are the value axis's major grid lines, the only part of that axis left visible.
        yGridProperties.setLineProperties(yGridLine);

    }
}
