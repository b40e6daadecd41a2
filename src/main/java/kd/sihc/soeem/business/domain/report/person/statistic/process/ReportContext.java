/*
 * Mutable holder that report processing steps share. It carries the ids they start from, the task,
 * content and person records loaded for them, the result records to process, and the values
 * computed along the way.
 */
package kd.sihc.soeem.business.domain.report.person.statistic.process;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soeem.business.domain.report.person.statistic.dto.PersonReportDataContent;

public class ReportContext {
    // 原始参数
    public long                     taskId;
    public long                     taskContentId;
    public long                     evalPersonId;

    // 数据对象
    public DynamicObject            taskObj;
    public DynamicObject            contentObj;
    public DynamicObject            evalPersonObj;

    // 待处理对象
    public DynamicObject            evalResult;
    public DynamicObject[]          evalResults;

    // 中间计算结果
    public PersonReportDataContent reportData = PersonReportDataContent.createEmpty();
    public int                      scoreAccuracy;   // 精度
    public String                   carryType;        // 类型
}
