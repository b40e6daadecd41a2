/*
 * Root of the page-composition chain. It first normalizes how indicators are grouped, then runs
 * the next runner once per group under one shared root flex panel. checkHasZeroGroup handles
 * indicators stored under key 0, the ungrouped bucket. If groups exist, it reorders them and moves
 * the ungrouped indicators to the total-evaluation key. If no groups exist, it splits all
 * indicators by area code into three synthetic groups. sortOverAllSeq orders groups by the online
 * sequence of each bucket's first indicator, and genOneGroup creates the synthetic group records.
 * Results go back into the shared parameter, which later runners read.
 */
package kd.sihc.soeem.business.formservice.evalonline.pagecomposite.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.AbstractEvalPageCompositionRunner;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;
import kd.sihc.soeem.common.constants.tpl.EvaluationTplAreaEnum;

public class RootRunner extends AbstractEvalPageCompositionRunner {

    public RootRunner(EMPageCompositeParam param) {
        super(param);
    }

    /**
     * 构建普通的面板
     */
    @Override
    public ControlAp<?> pageComposition() {
        LOG.info("RootRunner.pageComposition start .... contentId = {}", this.param.getContentId());
        // Must run before groups are read on the next line, because it may replace both the group
        // list and the indicator dictionary on the parameter.
        checkHasZeroGroup();
        List<EvalContentGroupDTO> groupDTOs = this.param.getGroupDTOs();
        FlexPanelAp rootPanelAp = super.getEmptyFlex("runner_rootflex");
        /*
         * 容器内容对象
         */
        Map<String, Object> contextParams = this.param.getContextParams();
        // The subtype alone decides the one-evaluator-many-objects flag, so later runners see it
        // through the shared parameter.
        if (this.param instanceof OneManyCompositeParam) {
            super.param.setOneEvalManyObj(true);
        }
        /*
         * 1、按分组-运行下一步，此处没有分组数据则运行0分组
         */
        if (HRCollUtil.isEmpty(groupDTOs)){
            // With no groups, the next runner runs once with group_seq 0. No group DTO is put in
            // the context, so downstream runners must cope with its absence.
            contextParams.put(PARAM_GROUP_SEQ,0);
            super.executeNextRunner(rootPanelAp);
        }else {
            int index = 0;
            // The same context map is overwritten on each pass, so a downstream runner must read
            // the current group and its zero-based group_seq during its own call. All groups add
            // their content into the one root panel.
            for (EvalContentGroupDTO groupDTO : groupDTOs) {
                contextParams.put(EvalContentGroupDTO.class.getName(), groupDTO);
                contextParams.put(PARAM_GROUP_SEQ,index);
                super.executeNextRunner(rootPanelAp);
                ++index;
            }
        }
        return rootPanelAp;
    }

    /**
     * 根节点无多容器配置项
     */
    @Override
    public List<ControlAp<?>> pageMultiComposition() {
        return null;
    }

    /**
     * <h1>校验是否存在0级分组</h1>
     * <p>1、若存在分组，挪动这些指标到总体评价分组内</p>
     */
    protected void checkHasZeroGroup(){
        List<EvalContentGroupDTO> groupDTOs = super.param.getGroupDTOs();
        Map<Long, List<EvalContentIndicatorDTO>> indicatorDTODict = this.param.getIndicatorDTODict();
        // An empty or null dictionary leaves groups and indicators untouched.
        if (HRMapUtils.isEmpty(indicatorDTODict)) {
            return;
        }
        // Sorting runs while the ungrouped indicators are still under key 0, so the area code of
        // their first indicator also takes part in ordering. The list is then stored under the
        // total-evaluation key, and put replaces any list that was already there.
        if (indicatorDTODict.containsKey(0L) && HRCollUtil.isNotEmpty(groupDTOs)){
            //1、重新排列分组
            sortOverAllSeq();
            // 1.1、 0分组合并
            List<EvalContentIndicatorDTO> overAllIndicators = indicatorDTODict.remove(0L);
            indicatorDTODict.put(Long.parseLong(EvaluationTplAreaEnum.TOTAL_EVAL.getCode()),overAllIndicators);
        }else if (indicatorDTODict.containsKey(0L) && HRCollUtil.isEmpty(groupDTOs)){
            /*
             * 1、将 groupDTOs 改造成一个个分组，按照area.code 来分配指标
             * 2、指标分配IndicatorDTODict
             */
            List<EvalContentIndicatorDTO> allIndicators = Lists.newArrayListWithExpectedSize(10);
            // Indicators from every bucket are pooled and reassigned purely by area code.
            // Indicators whose area code matches none of the three areas are left out.
            indicatorDTODict.values().forEach(allIndicators::addAll);
            List<EvalContentIndicatorDTO> overAllDtos = Lists.newArrayListWithExpectedSize(10);
            List<EvalContentIndicatorDTO> scoreDtos = Lists.newArrayListWithExpectedSize(10);
            List<EvalContentIndicatorDTO> designDtos = Lists.newArrayListWithExpectedSize(10);
            for (EvalContentIndicatorDTO indicatorDTO : allIndicators) {
                if(HRStringUtils.equals(indicatorDTO.getAreacode(), EvaluationTplAreaEnum.TOTAL_EVAL.getCode())){
                    overAllDtos.add(indicatorDTO);
                }else if (HRStringUtils.equals(indicatorDTO.getAreacode(), EvaluationTplAreaEnum.SCORE.getCode())){
                    scoreDtos.add(indicatorDTO);
                }else if (HRStringUtils.equals(indicatorDTO.getAreacode(), EvaluationTplAreaEnum.OPEN_DESIGN.getCode())){
                    designDtos.add(indicatorDTO);
                }
            }
            // The dictionary and groups are rebuilt only when at least one total-evaluation
            // indicator exists. Otherwise the key-0 bucket stays as it was and no groups are
            // created.
            if (HRCollUtil.isNotEmpty(overAllDtos)){
                Map<Long, List<EvalContentIndicatorDTO>> newIndicatorDict = Maps.newHashMapWithExpectedSize(2);
                newIndicatorDict.put(Long.parseLong(EvaluationTplAreaEnum.TOTAL_EVAL.getCode()),overAllDtos);
                newIndicatorDict.put(Long.parseLong(EvaluationTplAreaEnum.SCORE.getCode()),scoreDtos);
                newIndicatorDict.put(Long.parseLong(EvaluationTplAreaEnum.OPEN_DESIGN.getCode()),designDtos);
                List<EvalContentGroupDTO> noGroupDTOs = Lists.newArrayListWithExpectedSize(2);
                /*
                 * 用于分组的条件
                 */
                noGroupDTOs.add(genOneGroup(Long.parseLong(EvaluationTplAreaEnum.TOTAL_EVAL.getCode())));
                noGroupDTOs.add(genOneGroup(Long.parseLong(EvaluationTplAreaEnum.SCORE.getCode())));
                noGroupDTOs.add(genOneGroup(Long.parseLong(EvaluationTplAreaEnum.OPEN_DESIGN.getCode())));
                super.param.setGroupDTOs(noGroupDTOs);
                super.param.setIndicatorDTODict(newIndicatorDict);
                //重新排列分组
                sortOverAllSeq();
            }
        }
    }

    /**
     * <h2>重新排列分组</h2>
     * <p>按各分组首个指标的seq排列分组，缺少总体评价分组时补上</p>
     */
    private void sortOverAllSeq(){
        List<EvalContentGroupDTO> groupDTOs = super.param.getGroupDTOs();
        Map<Long, List<EvalContentIndicatorDTO>> indicatorDTODict = this.param.getIndicatorDTODict();
        // Maps each bucket's first online sequence to that indicator's area code. If two buckets
        // start with the same sequence, the later entry in iteration order overwrites the earlier
        // one.
        Map<Integer,String> groupSortMemo = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<EvalContentIndicatorDTO>> indicatorEntry : indicatorDTODict.entrySet()) {
            List<EvalContentIndicatorDTO> indicatorEntryValue = indicatorEntry.getValue();
            if (HRCollUtil.isEmpty(indicatorEntryValue)){
                continue;
            }
            EvalContentIndicatorDTO start = indicatorEntryValue.get(0);
            groupSortMemo.put(start.getIndicatorOnlineSeq(),start.getAreacode());
        }
        // Sorting by sequence and collecting into a LinkedHashSet keeps the first position of each
        // area code. For example, buckets starting at seq 5 (area A) and seq 2 (area B) give the
        // order B, A.
        Set<String> sortedGroupAreaCodes = groupSortMemo.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        List<EvalContentGroupDTO> newGroupDTOs = Lists.newArrayListWithExpectedSize(16);
        // Collectors.groupingBy throws on a null key, so every existing group needs a non-null
        // area code here.
        Map<String, List<EvalContentGroupDTO>> oldGroupDTODict = groupDTOs.stream().collect(Collectors.groupingBy(EvalContentGroupDTO::getGroupAreaCode));
        for (String sortedGroupAreaCode : sortedGroupAreaCodes) {
            List<EvalContentGroupDTO> evalContentGroupDTOs = oldGroupDTODict.get(sortedGroupAreaCode);
            // An area code with no existing group is skipped, except total evaluation, for which a
            // synthetic group is created and flagged on the parameter. Existing groups whose area
            // code heads no bucket are dropped from the new list.
            if (HRCollUtil.isEmpty(evalContentGroupDTOs)){
                if (EvaluationTplAreaEnum.TOTAL_EVAL.getCode().equals(sortedGroupAreaCode)){
                    EvalContentGroupDTO overAllEvalGroup = genOneGroup(Long.parseLong(EvaluationTplAreaEnum.TOTAL_EVAL.getCode()));
                    newGroupDTOs.add(overAllEvalGroup);
                    super.param.setHasOverAllGroup(true);
                }
            }else {
                newGroupDTOs.addAll(evalContentGroupDTOs);
            }
        }
        super.param.setGroupDTOs(newGroupDTOs);
    }

    /**
     * The group id doubles as the area code in string form. Only the total-evaluation group gets a
     * localized name, and every synthetic group gets an empty description.
     */
    private EvalContentGroupDTO genOneGroup(Long groupId) {
        EvalContentGroupDTO overAllEvalGroup = new EvalContentGroupDTO();
        overAllEvalGroup.setGroupId(groupId);
        overAllEvalGroup.setGroupAreaCode(String.valueOf(groupId));
        if (EvaluationTplAreaEnum.TOTAL_EVAL.getCode().equals(String.valueOf(groupId))){
            overAllEvalGroup.setGroupName(ResManager.loadKDString("总体评价",
                    "PCEvalObjectOrgRunner_0", "sihc-soeem-business",new Object[0]));
        }
        overAllEvalGroup.setGroupDesc("");
        return overAllEvalGroup;
    }
}
