/*
 * Builds EvalPaperDraw objects from the custom parameters of a FormShowParameter, in a mode chosen
 * by "oneOneOrOneMany". One-to-one papers ("1") are built from group and indicator JSON sorted by
 * online sequence, and are kept in a Guava LoadingCache. One-to-many papers are rebuilt on every
 * call for a single current indicator and a list of evaluation objects. The cache key carries the
 * show parameter only so the loader can read it, while equality uses just the string key. So the
 * first parameter seen for a key decides the cached paper until the entry expires or removeCache
 * drops it.
 */
package kd.sihc.soeem.business.formservice.evalonline.draw;

import com.alibaba.fastjson.JSON;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentGroupDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentIndicatorDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalIndicatorOptionDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.EMPageCompositeParam;
import kd.sihc.soeem.business.formservice.evalonline.pagecomposite.bean.OneManyCompositeParam;

/**
 * @description： 答卷绘制工厂
 */
public class EvalPaperDrawFactory {

    /**
     * Holds at most 1000 papers, each dropped after an hour without access; on a miss the loader
     * builds the paper from the show parameter stored in the key.
     */
    private static final LoadingCache<CacheKey, EvalPaperDraw> CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterAccess(1, TimeUnit.HOURS)
            .recordStats()
            .build(
                    CacheLoader.from(cacheKey -> createEvalPaperDraw(cacheKey.showParameter))
            );

    /**
     * Joins the parts with "_": contentId "100" and mobOrPC "pc" give "100_pc"; in one-to-many
     * mode with currIndicatorId "7" they give "100_7_pc". String.join writes a null part as the
     * text "null".
     */
    public static String getKey(FormShowParameter showParameter) {

        String contentId = showParameter.getCustomParam("contentId");
        String mobOrPC = showParameter.getCustomParam("mobOrPC");

        // Only "2" adds the indicator here, while getEvalPaperDrawInstance treats every value but
        // "1" as one-to-many, so any other value gives a key without the indicator.
        boolean isOneMany = HRStringUtils.equals("2",
                showParameter.getCustomParam("oneOneOrOneMany"));

        if (isOneMany) {
            String indicatorId = showParameter.getCustomParam("currIndicatorId");
            return String.join("_", contentId, indicatorId, mobOrPC);
        }

        return String.join("_", contentId, mobOrPC);
    }

    /**
     * 获取缓存中的内容
     */
    public static EvalPaperDraw getEvalPaperDrawInstance(FormShowParameter showParameter) {

        // The key is computed before the mode check, although only the cached path uses it.
        String key = getKey(showParameter);

        try {

            boolean oneOneOrOneMany = HRStringUtils.equals("1",
                    showParameter.getCustomParam("oneOneOrOneMany"));

            // Any value other than "1", including a missing one, takes this branch and builds a
            // fresh paper on every call.
            if (!oneOneOrOneMany) {
                // 1对m，不走缓存
                return getEvalPaperDrawForOneMany(showParameter);
            }

            // 1对1才走缓存
            return CACHE.get(CacheKey.of(key, showParameter));
        } catch (Exception exception) {
            // CACHE.get wraps loader failures in its own exceptions; every exception from either
            // path is rethrown unchecked.
            throw new RuntimeException(exception);
        }
    }

    public static void removeCache(FormShowParameter showParameter) {
        // Lookup depends only on the key string, so any show parameter giving the same contentId,
        // mobOrPC and indicator evicts the entry.
        CACHE.invalidate(CacheKey.of(getKey(showParameter), showParameter));
    }

    /**
     * 缓存实例创建过程
     */
    private static EvalPaperDraw createEvalPaperDraw(FormShowParameter showParameter) {
        EvalPaperDraw evalPaperDraw;

        // Chooses the builder with the same "1" test the caller applies before reaching the cache.
        boolean oneOneOrOneMany = HRStringUtils.equals("1",
                showParameter.getCustomParam("oneOneOrOneMany"));

        if (oneOneOrOneMany) {
            // 1对1，走缓存
            evalPaperDraw = getEvalPaperDrawForOneOne(showParameter);
        }
        // 1对m，不走缓存
        else {
            evalPaperDraw = getEvalPaperDrawForOneMany(showParameter);
        }
        return evalPaperDraw;
    }

    private static EvalPaperDraw getEvalPaperDrawForOneMany(FormShowParameter showParameter) {

        // currIndicatorId must parse as a long further down, or a NumberFormatException escapes to
        // the caller.
        String indicatorId = showParameter.getCustomParam("currIndicatorId");

        DrawFlexConfig drawFlexConfig = new DrawFlexConfig();
        OneManyCompositeParam oneManyCompositeParam = new OneManyCompositeParam();
        drawFlexConfig.setEmPageCompositeParam(oneManyCompositeParam);

        drawFlexConfig.setMobOrPC(showParameter.getCustomParam("mobOrPC"));
        drawFlexConfig.setOneOneOrOneMany(false);
        try {
            // Long.parseLong throws NumberFormatException for both null and non-numeric text, so
            // either one falls back to content id 0.
            oneManyCompositeParam.setContentId(Long.parseLong(showParameter.getCustomParam("contentId")));
        } catch (NumberFormatException e) {
            oneManyCompositeParam.setContentId(0L);
        }
        // 评价对象
        String evalObjType = showParameter.getCustomParam("evalObjType");
        // Type "10" parses each evalObjInfo string as a person DTO, and any other type as an org
        // DTO; evalObjInfo must be a non-null list of JSON strings.
        if (HRStringUtils.equals(evalObjType, "10")) {
            List<String> evalObjInfoList = showParameter.getCustomParam("evalObjInfo");
            List<EvalObjectDTO> evalObjList = evalObjInfoList.stream()
                    .map(str -> JSON.parseObject(str, EvalObjectPerDTO.class)).collect(Collectors.toList());
            oneManyCompositeParam.setEvalObjectDTOs(evalObjList);
        } else {
            List<String> evalObjInfoList = showParameter.getCustomParam("evalObjInfo");
            List<EvalObjectDTO> evalObjList = evalObjInfoList.stream()
                    .map(str -> JSON.parseObject(str, EvalObjectOrgDTO.class)).collect(Collectors.toList());
            oneManyCompositeParam.setEvalObjectDTOs(evalObjList);
        }
        drawFlexConfig.setEvalObjType(evalObjType);

        // 指标
        String indicatorInfoStr = showParameter.getCustomParam("indicatorInfo");

        // Reads the camel-case key "indicatorInfo", unlike the lower-case "indicatorinfo" used on
        // the one-to-one path.
        List<EvalContentIndicatorDTO> evalContentIndicatorDTOS = JSON.parseArray(indicatorInfoStr, EvalContentIndicatorDTO.class);

        drawFlexConfig.setIndicatorDTOS(evalContentIndicatorDTOS);

        // Keeps only indicators whose id, as text, equals currIndicatorId; for example, id 7L
        // matches "7". The full list goes to the draw config and the filtered list to the
        // composite parameter.
        List<EvalContentIndicatorDTO> currIndicatorDtoList = evalContentIndicatorDTOS.stream()
                .filter(dto -> HRStringUtils.equals(indicatorId, String.valueOf(dto.getIndicatorId())))
                .collect(Collectors.toList());

        oneManyCompositeParam.setIndicatorDTOs(currIndicatorDtoList);

        // 不评价人员
        String disContent = showParameter.getCustomParam("discontent");
        if (HRStringUtils.isNotEmpty(disContent)) {
            // discontent is a comma-separated list; "a,b" becomes ["a", "b"].
            oneManyCompositeParam.setDisContentList(Lists.newArrayList(disContent.split(",")));
        } else {
            oneManyCompositeParam.setDisContentList(Lists.newArrayList());
        }
        drawFlexConfig.setCurrIndicatorId(Long.parseLong(indicatorId));

        // 题目
        if (!CollectionUtils.isEmpty(currIndicatorDtoList)) {
            // Options come from the first matching indicator and are keyed under the current
            // indicator id; if no indicator matches, no option dictionary is set.
            List<EvalIndicatorOptionDTO> indicatorOption = currIndicatorDtoList.get(0).getIndicatorOption();
            oneManyCompositeParam.setOptionDTODict(ImmutableMap.of(Long.parseLong(indicatorId), indicatorOption));
        }
        // scoreaccuracy must be an Integer or null; any other type causes a ClassCastException.
        oneManyCompositeParam.setScoreAccuracy(showParameter.getCustomParam("scoreaccuracy"));
        // 评价方案状态
        drawFlexConfig.setEvalStatus(showParameter.getCustomParam("evalStatus"));
        return new EvalPaperDraw(drawFlexConfig);
    }

    private static EvalPaperDraw getEvalPaperDrawForOneOne(FormShowParameter showParameter) {
        String groupInfoStr = getGroupInfo(showParameter);

        // Groups are ordered ascending by getGroupOnlineSeq.
        List<EvalContentGroupDTO> evalContentGroupInfoList = JSON.parseArray(groupInfoStr, EvalContentGroupDTO.class)
                .stream()
                .sorted(Comparator.comparing(EvalContentGroupDTO::getGroupOnlineSeq))
                .collect(Collectors.toList());

        String indicatorInfoStr = getIndicatorInfo(showParameter);

        List<EvalContentIndicatorDTO> indicatorInfoList = JSON.parseArray(indicatorInfoStr, EvalContentIndicatorDTO.class);

        // Indicators are grouped by group id and sorted by online sequence within each group;
        // indicators with sequences 2 and 1 in group 5 become [seq 1, seq 2] under key 5.
        // groupingBy throws NullPointerException on a null group id.
        Map<Long, List<EvalContentIndicatorDTO>> groupIdToIndicatorMap = indicatorInfoList.stream()
                .collect(
                        Collectors.groupingBy(EvalContentIndicatorDTO::getGroupId,
                                Collectors.collectingAndThen(Collectors.toList(),
                                        list -> list.stream()
                                                .sorted(Comparator.comparing(EvalContentIndicatorDTO::getIndicatorOnlineSeq))
                                                .collect(Collectors.toList())))

                );

        // Options from all indicators are flattened, regrouped by their own indicator id and
        // sorted by getOptsindicaseq; an indicator with a null option list makes
        // Collection::stream throw.
        Map<Long, List<EvalIndicatorOptionDTO>> indicatorToOptionMap = indicatorInfoList.stream()
                .map(EvalContentIndicatorDTO::getIndicatorOption)
                .flatMap(Collection::stream)
                .collect(
                        Collectors.groupingBy(EvalIndicatorOptionDTO::getIndicatorId,
                                Collectors.collectingAndThen(Collectors.toList(),
                                        list -> list.stream()
                                                .sorted(Comparator.comparing(EvalIndicatorOptionDTO::getOptsindicaseq))
                                                .collect(Collectors.toList())))
                );

        EMPageCompositeParam emPageCompositeParam = new EMPageCompositeParam();
        emPageCompositeParam.setGroupDTOs(evalContentGroupInfoList);
        emPageCompositeParam.setIndicatorDTODict(groupIdToIndicatorMap);
        emPageCompositeParam.setOptionDTODict(indicatorToOptionMap);
        emPageCompositeParam.setScoreAccuracy(showParameter.getCustomParam("scoreaccuracy"));

        try {
            // As on the one-to-many path, a null or non-numeric contentId becomes 0.
            emPageCompositeParam.setContentId(
                    Long.parseLong(showParameter.getCustomParam("contentId")));
        } catch (NumberFormatException ex) {
            emPageCompositeParam.setContentId(0L);
        }

        // Only the exact string "true" turns grouping on; null or any other text means no groups.
        boolean haveGroup = HRStringUtils.equals("true",
                showParameter.getCustomParam("haveGroup"));

        DrawFlexConfig drawFlexConfig = new DrawFlexConfig();
        drawFlexConfig.setEmPageCompositeParam(emPageCompositeParam);
        drawFlexConfig.setMobOrPC(showParameter.getCustomParam("mobOrPC"));
        drawFlexConfig.setOneOneOrOneMany(true);
        drawFlexConfig.setHaveGroup(haveGroup);
        // 评价方案状态
        drawFlexConfig.setEvalStatus(showParameter.getCustomParam("evalStatus"));

        return new EvalPaperDraw(drawFlexConfig);
    }

    /**
     * A missing parameter yields an empty string; any other object is turned into its text with
     * String.valueOf.
     */
    private static String getIndicatorInfo(FormShowParameter showParameter) {

        Object indicatorInfo = showParameter.getCustomParam("indicatorinfo");
        if (indicatorInfo == null) {
            return "";
        }
        return String.valueOf(indicatorInfo);
    }

    private static String getGroupInfo(FormShowParameter showParameter) {
        Object groupInfo = showParameter.getCustomParam("groupinfo");
        if (groupInfo == null) {
            return "[]";
        }
        return String.valueOf(groupInfo);
    }

    /**
     * Pairs the string key with the show parameter that the loader needs. The cache holds its keys
     * strongly, so a cached entry keeps the first show parameter reachable.
     */
    private static class CacheKey {
        String key;
        FormShowParameter showParameter;

        public CacheKey(String key, FormShowParameter showParameter) {
            this.key = key;
            this.showParameter = showParameter;
        }

        public static CacheKey of(String key, FormShowParameter showParameter) {
            return new CacheKey(key, showParameter);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CacheKey)) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) o;
            // Two keys with the same string are equal whatever show parameter they hold, which
            // lets later lookups and removeCache with new parameter objects reach the same entry.
            return Objects.equals(key, cacheKey.key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key);
        }

        @Override
        public String toString() {
            // Leaves out the show parameter and prints only the key string.
            return "CacheKey{" +
                    "key='" + key + '\'' +
                    '}';
        }
    }
}
