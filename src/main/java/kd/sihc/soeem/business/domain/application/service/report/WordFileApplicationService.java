/*
 * Fills a Word template read from the attachment file service with report values and returns the
 * result as bytes. Each parameter is routed by type: 1 and 11 go to text replacement and 2 to
 * pictures in the shared download service, 12 to a radar chart drawn here, 4 to loop blocks
 * expanded after all other types, and 3 to nothing, because a final pass handles visibility. A
 * loop block runs from the paragraph holding &&key to the one holding key&&. Every row except the
 * last is inserted as copies before the block, and the last row is written into the block itself.
 * Font settings from a template run are kept on a style param and applied to the rewritten runs.
 */
package kd.sihc.soeem.business.domain.application.service.report;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordDomainServiceImpl;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordHelper;
import kd.sihc.soeem.business.domain.report.chart.radar.RadarChartService;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.PersonReportDataContent;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;

public class WordFileApplicationService {

    private static final Log LOG = LogFactory.getLog(WordFileApplicationService.class);

    private WordFileApplicationService() {

    }

    private static WordFileApplicationService wordFileApplicationService = new WordFileApplicationService();

    public static WordFileApplicationService getInstance() {
        return wordFileApplicationService;
    }

    /**
     * Logs and returns null when the template cannot be read or written. A RuntimeException from
     * chart creation is not caught here and ends the whole call.
     */
    public ByteArrayOutputStream replaceFileToByteByParams(String path, List<WordDownParam> wordDownParamList,
        PersonReportDataContent personReportDataContent) {

        LOG.info("generateEvalReport.replaceFileToByteByParams start");
        DownLoadWordDomainServiceImpl downLoadService = new DownLoadWordDomainServiceImpl();
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
             XWPFDocument document = new XWPFDocument(in)) {
            // 处理段落类型，采用循环遍历的方式
            final List<WordDownParam> paragraphsParams = Lists.newArrayListWithCapacity(10);
            for (WordDownParam wordDownParam : wordDownParamList) {
                String type = wordDownParam.getType();
                if (HRStringUtils.equals(type, "1") || HRStringUtils.equals(type, "11")) {
                    downLoadService.handWord(document, wordDownParam);
                }
                else if (HRStringUtils.equals(type, "2")) {
                    downLoadService.handlePicture(document, wordDownParam);
                }
                else if (HRStringUtils.equals(type, "12")) {
                    handleChartForEval(document, wordDownParam, personReportDataContent);
                }
                else if (HRStringUtils.equals(type, "3")) {
                    // 屏蔽逻辑放到最后控制
                }
                else if (HRStringUtils.equals(type, "4")) {
                    paragraphsParams.add(wordDownParam);
                }
            }
            // The visibility pass runs last so it sees the final text. It also removes the
            // paragraphs that still start or end with a && marker.
            handleLoopParagraphs(document, paragraphsParams, personReportDataContent);
            handVisible(document);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            document.write(byteArrayOutputStream);
            return byteArrayOutputStream;

        } catch (IOException e) {
            LOG.error("generateEvalReport.replaceFileToByteByParams is fail", e);
            return null;
        }
    }

    /**
     * Placeholders are found with a non-greedy ${...} pattern, so each one matches separately. The
     * full match, braces included, must equal the key: key ${radar} matches paragraph text Score
     * ${radar}.
     */
    public void handleChartForEval(XWPFDocument document, WordDownParam wordDownParam,
        PersonReportDataContent personReportDataContent) {

        Pattern pattern = Pattern.compile("\\$\\{(.*?)\\}");
        List<XWPFParagraph> paragraphs = document.getParagraphs();
        for (XWPFParagraph paragraph : paragraphs) {
            String paragraphText = paragraph.getText();
            Matcher matcher = pattern.matcher(paragraphText);
            while (matcher.find()) {
                String matchStr = matcher.group(0);
                if (matchStr.equals(wordDownParam.getKey())) {
                    Object paramValue = wordDownParam.getValue();
                    // An empty value leaves the placeholder text as it is.
                    if (ObjectUtils.isNotEmpty(paramValue)) {
                        // 清空段落文本内容: only runs are removed; text outside runs, such as a
                        // content control's, stays.
                        DownLoadWordHelper.removeAllRuns(paragraph);
                        XWPFRun run = paragraph.createRun();
                        try {
                            // Chart size is given in EMU at 360000 per centimetre, so 5400000 by
                            // 3600000 gives a chart 15 cm wide and 10 cm high. Loop charts use the
                            // same size. Checked exceptions are rethrown unchecked.
                            XWPFChart chart = document.createChart(run, 5400000, 3600000);
                            RadarChartService.createRadarChart(chart, paramValue);
                        } catch (InvalidFormatException e) {
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Expands each loop param that has child rows. Params without children are skipped, and their
     * markers are left for the visibility pass.
     */
    public void handleLoopParagraphs(XWPFDocument document, List<WordDownParam> bigParagraphsParams,
        PersonReportDataContent personReportDataContent) {

        List<XWPFParagraph> paragraphs = document.getParagraphs();
        for (WordDownParam wordDownParam : bigParagraphsParams) {
            String key = wordDownParam.getKey();
            List<WordDownParam> params = wordDownParam.getWordDownParams();
            if (params == null || params.isEmpty()) {
                continue;
            }
            // For paragraphs A, &&edu, B, edu&&, C, the block collected is &&edu, B, edu&&.
            String loopStart = "&&" + key;
            String loopEnd = key + "&&";
            List<XWPFParagraph> loopParagraph = Lists.newArrayListWithCapacity(16);
            boolean isInLoop = false;
            for (XWPFParagraph paragraph : paragraphs) {
                if (isInLoop) {
                    loopParagraph.add(paragraph);
                }
                String paragraphText = paragraph.getParagraphText();
                String trimParagraphText = paragraphText.trim();
                // The start paragraph is added here because isInLoop is still false when it is
                // reached. If start and end markers sit in one paragraph, the block is that single
                // paragraph.
                if (trimParagraphText.contains(loopStart)) {
                    loopParagraph.add(paragraph);
                    isInLoop = true;
                }
                // The scan stops at the first end marker, even one found before any start. In that
                // case the block is empty and the key is skipped.
                if (trimParagraphText.contains(loopEnd)) {
                    break;
                }
            }
            if (loopParagraph.size() > 0) {
                loopParagraphs(document, loopParagraph, params, null, key, personReportDataContent);
            }
        }
    }

    /**
     * Needs at least one row, which the caller guarantees. With no first paragraph given, the
     * block's own first paragraph becomes the anchor. Rows 0 to n-2 are inserted before it; each
     * insertion lands just before the anchor, so the rows keep their order. The last row is then
     * written into the original paragraphs.
     */
    private void loopParagraphs(IBody document, List<XWPFParagraph> loopParagraph, List<WordDownParam> params,
        XWPFParagraph firstParagraph, String parentLoopKey, PersonReportDataContent personReportDataContent) {
        boolean isFirst = false;
        if (firstParagraph == null) {
            isFirst = true;
            firstParagraph = loopParagraph.get(0);
        }
        for (int tag = 0; tag < params.size() - 1; tag++) {
            WordDownParam wordDownParam = params.get(tag);
            setParaGraph(document, loopParagraph, wordDownParam, firstParagraph, parentLoopKey, personReportDataContent,
                tag);
        }
        WordDownParam lastParm = params.get(params.size() - 1);
        if (!isFirst) {
            setParaGraph(document, loopParagraph, lastParm, firstParagraph, parentLoopKey, personReportDataContent,
                params.size() - 1);
        }
        else {
            // 处理组装数据
            List<WordDownParam> wordDownParams = lastParm.getWordDownParams();
            // Only the row's child params whose type is not 4 are substituted into the original
            // paragraphs.
            List<WordDownParam> varParams =
                wordDownParams.stream().filter(parm -> !"4".equals(parm.getType()))
                    .collect(Collectors.toList());
            for (XWPFParagraph xwpfParagraph : loopParagraph) {
                // All whitespace is stripped before matching, so Name: ${n} becomes Name:${n}. A
                // key that contains spaces is never found.
                String paragraphText = xwpfParagraph.getParagraphText().replaceAll("\\s", "");
                WordDownParam replaceParam = null;
                // The style param is taken before the runs are removed, and the rewritten run is
                // styled from it.
                WordDownParam styleParam = DownLoadWordHelper.getStyleParam(xwpfParagraph);
                for (WordDownParam varParam : varParams) {
                    String findKey = varParam.getKey();
                    Object value = varParam.getValue();
                    String findType = varParam.getType();
                    if (!paragraphText.contains(findKey)) {
                        continue;
                    }
                    if (replaceParam == null) {
                        // 设置字体样式
                        List<XWPFRun> runs = xwpfParagraph.getRuns();
                        if (HRCollUtil.isNotEmpty(runs)) {
                            for (XWPFRun run : runs) {
                                // Only the first run with visible text supplies font settings.
                                String text = run.getText(run.getTextPosition());
                                if (HRStringUtils.isNotEmpty(text) && HRStringUtils.isNotEmpty(text.trim())) {
                                    setFontStyleByRun(styleParam, run);
                                    break;
                                }
                            }
                        }
                        // 清空段落文本内容
                        DownLoadWordHelper.removeAllRuns(xwpfParagraph);
                        replaceParam = varParam;
                    }
                    // 处理雷达图
                    if (!findType.equals("12")) {
                        // Non-chart values are inserted with String.valueOf, so a null value
                        // appears as the word null.
                        paragraphText = paragraphText.replace(findKey, String.valueOf(value));
                    }
                    else {
                        try {
                            if (ObjectUtils.isNotEmpty(value)) {
                                // The chart gets its own run, which comes before the text run
                                // appended below. Its placeholder is then cut from the text.
                                XWPFRun newRun = xwpfParagraph.createRun();
                                XWPFChart chart = document.getXWPFDocument().createChart(newRun, 5400000, 3600000);
                                RadarChartService.createRadarChart(chart, value);
                                paragraphText = paragraphText.replace(findKey, "");
                            }
                        } catch (InvalidFormatException e) {
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                // A paragraph with no key keeps its runs as the template wrote them, loop markers
                // included; handVisible removes a marker paragraph.
                if (replaceParam == null) {
                    continue;
                }
                // Loop markers are cut from the rewritten paragraphs.
                String loopStart = "&&" + parentLoopKey;
                String loopEnd = parentLoopKey + "&&";
                paragraphText = paragraphText.replace(loopStart, "");
                paragraphText = paragraphText.replace(loopEnd, "");

                // The rewritten text always goes into a new run appended to the paragraph.
                XWPFRun newRun = xwpfParagraph.createRun();
                newRun.setText(paragraphText);
                DownLoadWordHelper.setStyle(styleParam, newRun);
            }
        }
    }

    /**
     * Writes one row as copies of the block's paragraphs, each inserted just before firstParagraph
     * so later copies follow earlier ones. Markers are not cut here. Copies whose text starts or
     * ends with && are removed later by handVisible.
     */
    private void setParaGraph(IBody document, List<XWPFParagraph> loopParagraph, WordDownParam wordDownParam,
        XWPFParagraph firstParagraph, String parentLoopKey, PersonReportDataContent personReportDataContent, int tag) {
        // 处理组装数据
        List<WordDownParam> wordDownParams = wordDownParam.getWordDownParams();
        List<WordDownParam> varParams =
            wordDownParams.stream().filter(parm -> !"4".equals(parm.getType()))
                .collect(Collectors.toList());
        for (XWPFParagraph xwpfParagraph : loopParagraph) {
            String paragraphText = xwpfParagraph.getParagraphText().replaceAll("\\s", "");
            int indentationFirstLine = xwpfParagraph.getIndentationFirstLine();
            // 新段落（在指定段落光标前创建）
            XmlCursor firstCursor = firstParagraph.getCTP().newCursor();
            XWPFParagraph newParagraph = document.insertNewParagraph(firstCursor);
            firstCursor.dispose();
            // 设置段落样式
            CTPPr ppr = xwpfParagraph.getCTP().getPPr();
            CTPPr newPPr = newParagraph.getCTP().addNewPPr();
            if (ppr != null && ppr.isSetSpacing()) {
                newPPr.setSpacing(ppr.getSpacing());
            }
            // 需要调整首行缩进
            newParagraph.setIndentationFirstLine(indentationFirstLine);
            // One run holds both any chart and the substituted text of the copy.
            XWPFRun newRun = newParagraph.createRun();
            WordDownParam replaceParam = null;
            WordDownParam styleParam = DownLoadWordHelper.getStyleParam(xwpfParagraph);
            for (WordDownParam varParam : varParams) {
                String findKey = varParam.getKey();
                Object value = varParam.getValue();
                if (!paragraphText.contains(findKey)) {
                    continue;
                }
                if (replaceParam == null) {
                    // 处理雷达图
                    String findType = varParam.getType();
                    if (findType.equals("12")) {
                        try {
                            Object paramValue = varParam.getValue();
                            if (ObjectUtils.isNotEmpty(paramValue)) {
                                XWPFChart chart = document.getXWPFDocument().createChart(newRun, 5400000, 3600000);
                                RadarChartService.createRadarChart(chart, paramValue);
                                paragraphText = paragraphText.replace(findKey, "");
                            }
                        } catch (InvalidFormatException e) {
                            throw new RuntimeException(e);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    else {
                        paragraphText = paragraphText.replace(findKey, String.valueOf(value));
                    }
                    // 设置字体样式
                    List<XWPFRun> runs = xwpfParagraph.getRuns();
                    if (HRCollUtil.isNotEmpty(runs)) {
                        for (XWPFRun run : runs) {
                            String text = run.getText(run.getTextPosition());
                            if (HRStringUtils.isNotEmpty(text) && HRStringUtils.isNotEmpty(text.trim())) {
                                setFontStyleByRun(styleParam, run);
                                break;
                            }
                        }
                    }
                }
            }
            // The whole copy becomes a single run with the whitespace-stripped text, styled from
            // the template paragraph.
            newRun.setText(paragraphText);
            DownLoadWordHelper.setStyle(styleParam, newRun);
        }
    }

    /**
     * Fills only the attributes the style param does not have yet, so the first run read wins.
     * With fontSize 0 and a run of 12, the size becomes 12, while an existing 14 stays. A size of
     * zero or below is ignored. Bold can be turned on but never off.
     */
    private void setFontStyleByRun(WordDownParam wordDownParam, XWPFRun xwpfRun) {
        String fontFamily = xwpfRun.getFontFamily();
        int fontSize = xwpfRun.getFontSize();
        boolean bold = xwpfRun.isBold();

        // 设置字体样式
        if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && HRStringUtils.isNotEmpty(fontFamily)) {
            wordDownParam.setFontFamily(fontFamily);
        }
        // 设置字号
        if (wordDownParam.getFontSize() == 0 && fontSize > 0) {
            wordDownParam.setFontSize(fontSize);
        }
        // 设置加粗
        if (!wordDownParam.isBold() && bold) {
            wordDownParam.setBold(bold);
        }
    }

    // 处理显隐
    public void handVisible(XWPFDocument document) {
        String shown = "true";
        String hidden = "false";
        // Walks from the last paragraph to the first, so removing one does not shift the index of
        // paragraphs still to visit. Paragraphs whose trimmed text starts with ##false or ends
        // with false## are removed. For ##true or true##, only the markers are cut. Other
        // paragraphs that start or end with && are removed.
        for (int i = document.getParagraphs().size() - 1; i >= 0; i--) {
            XWPFParagraph paragraph = document.getParagraphs().get(i);
            String text = paragraph.getText().trim();
            // Blank paragraphs are always skipped and never removed.
            if (!HRStringUtils.isNotEmpty(text)) {
                continue;
            }
            if (text.startsWith("##" + hidden) || text.endsWith(hidden + "##")) {
                // 先删除设置整个段落的内容
                document.removeBodyElement(document.getPosOfParagraph(paragraph));
            }
            else if (text.startsWith("##" + shown) || text.endsWith(shown + "##")) {
                for (XWPFRun run : paragraph.getRuns()) {
                    String runtext = run.getText(0);
                    if (!HRStringUtils.isNotEmpty(runtext)) {
                        continue;
                    }
                    // A marker is cut only when it lies wholly within one run's first text piece;
                    // ##true Remarks becomes a leading space followed by Remarks. A marker split
                    // across runs stays.
                    if (runtext.contains("##" + shown) || runtext.contains(shown + "##")) {
                        runtext = runtext.replace("##" + shown, "");
                        runtext = runtext.replace(shown + "##", "");
                        run.setText(runtext, 0);
                    }
                }
            }
            else {
                if (text.startsWith("&&") || text.endsWith("&&")) {
                    // 先删除设置整个段落的内容
                    document.removeBodyElement(document.getPosOfParagraph(paragraph));
                }
            }
        }
    }

}
