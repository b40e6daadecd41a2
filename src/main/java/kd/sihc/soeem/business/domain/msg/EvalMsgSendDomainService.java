/*
 * Builds and dispatches evaluation notifications for real-name evaluation tasks over email, SMS,
 * system notice and configurable dynamic channels. Every send entry point loads tasks with
 * queryTask, resolves scene field mappings, then walks task → content row → evaluator, where
 * extractEvaluators gathers one row's recipients keyed by email, phone or system user id. The
 * per-channel builders turn each recipient into a plain map (channel, receiver, parsed title and
 * body, custom parameters, task id) and append it to one shared list. sendViaRpc hands that whole
 * list to the soebs batchSendMessage service in a single call and wraps the result with a count.
 * Channel texts come either from each content row or, in the msgTempId overloads, from one message
 * template applied to every row.
 */
package kd.sihc.soeem.business.domain.msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.BesServiceFactory;
import kd.hrmp.bes.business.domain.login.link.EvalLinkService;
import kd.hrmp.bes.business.domain.login.link.bo.RealEvalLinkParam;
import kd.hrmp.bes.business.domain.msg.EmailMessageImpl;
import kd.hrmp.bes.business.domain.msg.EvalMsgContDO;
import kd.hrmp.bes.business.domain.msg.IBesEvalMsgSendDomainService;
import kd.hrmp.bes.business.domain.msg.OtherMessageImpl;
import kd.hrmp.bes.common.enums.EvalMsgOpEnum;
import kd.hrmp.bes.common.enums.EvaluatorType;
import kd.hrmp.bes.common.fun.QRCodeImageHelper;

/**
 * 测评消息-消息发送领域服务
 *
 */
public class EvalMsgSendDomainService implements IEvalMsgSendDomainService, IBesEvalMsgSendDomainService{

    /**
     * Logger shared by all methods; it records the recipient id sets, template match counts and
     * every generated link with its parameters.
     */
    private static final Log log = LogFactory.getLog(EvalMsgSendDomainService.class);

    /**
     * Data helper bound to the soeem_evaltask entity; queryTask is its only reader here, and being
     * static it is shared by all instances.
     */
    private static final HRBaseServiceHelper taskService = new HRBaseServiceHelper("soeem_evaltask");
    /**
     * Link generator used by getUrl to build each recipient's evaluation link.
     */
    private static final EvalLinkService evalLinkService = EvalLinkService.getInstance();

    /**
     * Fixed channel codes as they appear in the comma-separated sendchannel string; parseChannels
     * treats any other code as a dynamic channel number.
     */
    private static final String EMAILSENDCHANNEL = "0";
    private static final String SMSSENDCHANNEL = "1";
    private static final String SYSSENDCHANNEL = "2";

    /**
     * Value of a content row's specificevaluator that isNeedSendMsg treats as yes.
     */
    private static final String SPECIFICEVALUATOR_YES = "10";
    /**
     * openFormType values passed to getUrl: PC selects the soeem_evalonlinepc page, mobile selects
     * soeem_evalonlinepc_mobile, and an empty string selects neither.
     */
    private static final String OPENFORMTYPE_PC = "1";
    private static final String OPENFORMTYPE_MOBILE = "2";

    /**
     * Returns true at the first real-name task ("1" in realorcryptonym) having a content row whose
     * specificevaluator is "10"; for BEGIN that row must also have evalnoticemsg "1" and a
     * non-empty sendchannel. Example: for BEGIN, a row with specificevaluator "10" but
     * evalnoticemsg "0" is passed over, and if no later row qualifies the result is false. For any
     * other operation the notice settings are not checked at all.
     */
    @Override
    public boolean isNeedSendMsg(List<Long> taskIds, EvalMsgOpEnum evalMsgOpEnum) {
        DynamicObject[] tasks = queryTask(taskIds);
        // A null or empty task array means nothing could be sent, so the answer is false rather
        // than an exception.
        if(Objects.isNull(tasks) || tasks.length == 0){
            return false;
        }

        for(DynamicObject task : tasks){
            // 真人测评
            if(HRStringUtils.equals("1",task.getString("realorcryptonym"))){
                DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
                for(DynamicObject content : contents){
                    // 指定被测人员
                    if(HRStringUtils.equals(SPECIFICEVALUATOR_YES,content.getString("specificevaluator"))){
                        if(EvalMsgOpEnum.BEGIN == evalMsgOpEnum) {
                            // 如果是开始测评，需要启用消息通知并选择了渠道
                            String sendChannel = content.getString("sendchannel");
                            if (!HRStringUtils.equals(content.getString("evalnoticemsg"), "1") || HRStringUtils.isEmpty(sendChannel)) {
                                // continue rather than return false, so a later row of this or
                                // another task can still qualify.
                                continue;
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends to every evaluator of every content row of the real-name tasks, using each row's own
     * channels and texts; returns null when no task is found or no message was built, otherwise
     * the map from sendViaRpc.
     */
    @Override
    public Map<String, Object> send(List<Long> taskIds, EvalMsgOpEnum evalMsgOpEnum) {
        DynamicObject[] tasks = queryTask(taskIds);
        if(Objects.isNull(tasks) || tasks.length == 0){
            return null;
        }

        // Scene ids are collected from every row of real-name tasks, including rows later skipped
        // for disabled notices, so the field map covers every row buildMsgMaps may look up;
        // repeated ids are allowed.
        List<Long> useSceneIds = new ArrayList<>(10);
        for(DynamicObject task : tasks){
            // 真人测评
            if(HRStringUtils.equals("1",task.getString("realorcryptonym"))){
                DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
                for(DynamicObject content : contents){
                    useSceneIds.add(content.getLong("msgtemplate.usescene.id"));
                }
            }
        }

        // The outer map is keyed by scene id as a string, matching the getString lookup in
        // buildMsgMaps.
        Map<String, Map<String, String>> scene2SceneFieldMap = constructSceneFieldMap(useSceneIds);

        // Null id sets passed below switch off both evaluator filtering and content filtering in
        // buildMsgMaps.
        List<Map<String, Object>> allMessages = new ArrayList<>();
        // 构建所有消息Map
        buildMsgMaps(evalMsgOpEnum, tasks, allMessages, scene2SceneFieldMap, null, null, null);

        // 通过RPC接口批量发送
        return sendViaRpc(allMessages);
    }

    /**
     * Same flow as the two-argument send but restricted: only outsider rows whose id is in
     * realOutsiderIds, inner evaluators whose employee id is in realInnerIds, and content rows
     * whose id is in contIds receive messages.
     */
    @Override
    public Map<String, Object> send(List<Long> taskIds, EvalMsgOpEnum evalMsgOpEnum,
                                    Set<Long> realOutsiderIds, Set<Long> realInnerIds,
                                    Set<Long> contIds) {
        // Stops before any query when neither evaluator set has elements. If only one set is null,
        // extractEvaluators filters just the other side: with realOutsiderIds {5} and realInnerIds
        // null, only outsider row 5 is kept but every inner evaluator is kept; an empty non-null
        // set instead drops that whole side.
        if (CollectionUtils.isEmpty(realOutsiderIds) && CollectionUtils.isEmpty(realInnerIds)) {
            return null;
        }
        log.info("EvalMsgSendDomainService send realOutsiderIds:{}", realOutsiderIds);
        log.info("EvalMsgSendDomainService send realInnerIds:{}", realInnerIds);
        DynamicObject[] tasks = queryTask(taskIds);
        if (Objects.isNull(tasks) || tasks.length == 0) {
            return null;
        }

        List<Long> useSceneIds = new ArrayList<>(10);
        for (DynamicObject task : tasks) {
            // 真人测评
            if (HRStringUtils.equals("1", task.getString("realorcryptonym"))) {
                DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
                for (DynamicObject content : contents) {
                    useSceneIds.add(content.getLong("msgtemplate.usescene.id"));
                }
            }
        }

        Map<String, Map<String, String>> scene2SceneFieldMap = constructSceneFieldMap(useSceneIds);

        List<Map<String, Object>> allMessages = new ArrayList<>();
        // 构建所有消息Map
        buildMsgMaps(evalMsgOpEnum, tasks, allMessages, scene2SceneFieldMap, realOutsiderIds, realInnerIds, contIds);

        // 通过RPC接口批量发送
        return sendViaRpc(allMessages);
    }

    /**
     * Finds an enabled template for the operation's use scene, limited by the base-data filter of
     * the current request organisation, through the soebs IEvalMsgTempService; when several match
     * the first returned id wins, and null comes back when none match.
     */
    @Override
    public Long mateMsgTemp(EvalMsgOpEnum evalMsgOpEnum) {
        // 请求域组织
        QFilter usesSceneQF = new QFilter("usescene.id", QCP.equals,evalMsgOpEnum.getUseSceneId());
        QFilter enableQF = new QFilter("enable",QCP.equals,"1");
        // The organisation of the current request decides which shared base-data templates are
        // visible to the match.
        long createOrg= RequestContext.get().getOrgId();
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("soebs_msgtemplate", createOrg);
        DynamicObject[] result = (DynamicObject[]) HRMServiceHelper.invokeBizService("sihc","soebs", "IEvalMsgTempService", "getMsgTemps",
                new Object[]{usesSceneQF.and(enableQF).and(orgFilter)});
        log.info("EvalMsgSendDomainService mateMsgTemp result size：{}",result.length);
        // 配置多个，使用第一个
        return result.length > 0 ? result[0].getLong("id") : null ;
    }

    /**
     * Sends with one template chosen by id instead of each row's own settings: the template's
     * sendchannel and texts apply to every content row of every real-name task. Returns null when
     * no task or no template is found.
     */
    @Override
    public Map<String, Object> send(List<Long> taskIds, Long msgTempId, EvalMsgOpEnum evalMsgOpEnum) {
        DynamicObject[] tasks = queryTask(taskIds);
        if(Objects.isNull(tasks) || tasks.length == 0){
            return null;
        }

        QFilter idQF = new QFilter("id",QCP.equals,msgTempId);
        DynamicObject[] result = (DynamicObject[]) HRMServiceHelper.invokeBizService("sihc","soebs", "IEvalMsgTempService", "getMsgTemps",
                new Object[]{idQF});
        log.info("EvalMsgSendDomainService send(msgTempId) result size：{}",Objects.isNull(result) ? 0 : result.length);
        if(Objects.isNull(result) || result.length == 0){
            return null;
        }

        // The id filter can match at most one template, so the first element is the template
        // itself.
        DynamicObject msgTemp = result[0];
        // One template has one use scene, so a single field map serves every row, unlike the
        // per-row lookup of the row-based sends.
        Map<String, String> sceneFieldMap = constructSceneFieldMap(msgTemp.getLong("usescene.id"));

        // 动态渠道内容
        Map<String, DynamicObject> dyContentMap = (Map<String, DynamicObject>) HRMServiceHelper.invokeBizService("sihc","soebs", "IEvalMsgTempService", "getDyChannelContentMap",
                new Object[]{msgTemp});

        // dyContentMap, keyed by dynamic channel number, supplies each dynamic channel's
        // dysendtype, theme and template; the null id sets below turn filtering off.
        List<Map<String, Object>> allMessages = new ArrayList<>();
        // 构建所有消息Map
        buildMsgMapsByMsgTemp(evalMsgOpEnum, tasks, allMessages, msgTemp, sceneFieldMap, dyContentMap, null, null, null);

        // 通过RPC接口批量发送
        return sendViaRpc(allMessages);
    }

    /**
     * Template-based send restricted to the given evaluators and content rows; same null results
     * as the unfiltered template overload, plus an early null when both evaluator sets are empty.
     */
    @Override
    public Map<String, Object> send(List<Long> taskIds, Long msgTempId, EvalMsgOpEnum evalMsgOpEnum,
                                    Set<Long> realOutsiderIds, Set<Long> realInnerIds,
                                    Set<Long> contIds) {
        if (CollectionUtils.isEmpty(realOutsiderIds) && CollectionUtils.isEmpty(realInnerIds)) {
            return null;
        }
        DynamicObject[] tasks = queryTask(taskIds);
        if (Objects.isNull(tasks) || tasks.length == 0) {
            return null;
        }

        QFilter idQF = new QFilter("id", QCP.equals, msgTempId);
        DynamicObject[] result = (DynamicObject[]) HRMServiceHelper.invokeBizService("sihc", "soebs", "IEvalMsgTempService", "getMsgTemps",
                                                                                     new Object[]{idQF});
        if (Objects.isNull(result) || result.length == 0) {
            return null;
        }

        DynamicObject msgTemp = result[0];
        Map<String, String> sceneFieldMap = constructSceneFieldMap(msgTemp.getLong("usescene.id"));

        // 动态渠道内容
        Map<String, DynamicObject> dyContentMap = (Map<String, DynamicObject>) HRMServiceHelper.invokeBizService("sihc", "soebs",
                                                                                                                 "IEvalMsgTempService",
                                                                                                                 "getDyChannelContentMap",
                                                                                                                 new Object[]{msgTemp});

        List<Map<String, Object>> allMessages = new ArrayList<>();
        // 构建所有消息Map
        buildMsgMapsByMsgTemp(evalMsgOpEnum, tasks, allMessages, msgTemp, sceneFieldMap, dyContentMap, realOutsiderIds,
                              realInnerIds, contIds);

        // 通过RPC接口批量发送
        return sendViaRpc(allMessages);
    }

    /**
     * 不重复发送消息
     */
    @Override
    public Map<String, Object> sendNoRepeat(List<Long> taskIds, Long msgTempId, EvalMsgOpEnum evalMsgOpEnum,
                                            Set<Long> realOutsiderIds, Set<Long> realInnerIds, Set<Long> contIds) {
        // Delegates unchanged to the filtered template-based send with the same arguments.
        return send(taskIds, msgTempId, evalMsgOpEnum, realOutsiderIds, realInnerIds, contIds);
    }

    /**
     * Loads tasks by id with header fields, each content row's notice settings and texts, its
     * contmsg dynamic channel rows and both evaluator sub-entries; every send path reads only
     * these fields, so a field used by a builder must be listed here. Callers treat a null or
     * empty array as nothing to send.
     */
    public DynamicObject[] queryTask(List<Long> taskIds) {
        return taskService.query(
                "name,"
                +"startdate,"
                +"planenddate,"
                +"realorcryptonym,"
                // 测评内容相关
                +"contententryentity,"
                +"contententryentity.contentname,"
                +"contententryentity.msgtemplate,"
                +"contententryentity.msgtemplate.id,"
                +"contententryentity.msgtemplate.usescene.id,"
                +"contententryentity.specificevaluator,"
                +"contententryentity.evalnoticemsg,"
                +"contententryentity.sendchannel,"
                +"contententryentity.emailtheme,"
                +"contententryentity.themesms,"
                +"contententryentity.themesys,"
                +"contententryentity.emailrichtext_tag,"
                +"contententryentity.smstemplate,"
                +"contententryentity.systemplate,"
                +"contententryentity.contmsg,"
                +"contmsg.dysendnum,"
                +"contmsg.dytheme,"
                +"contmsg.dytemplate,"
                // 真人外部测评人subentryentity
                +"contententryentity.realoutsidersubentry,"
                +"realoutsidersubentry.evaloroutemail,"
                +"realoutsidersubentry.evalorouttel,"
                +"realoutsidersubentry.evaloroutname,"
                // 真人内部测评人subentryentity
                +"contententryentity.evaluatorrealsubentry,"
                +"evaluatorrealsubentry.outevaluator_tag,"
                +"evaluatorrealsubentry.evalbody,"
                +"evaluatorrealsubentry.inevaluator",
                new QFilter("id", QCP.in, taskIds).toArray());
    }

    /**
     * Uniform view of one dynamic channel: channelType is the msg_channel category or the
     * template's dysendtype and decides which recipients and receiver key buildDynamicChannelMaps
     * uses; theme and template are the raw texts to parse.
     */
    private static class DyChannelInfo {
        String channelType;
        String theme;
        String template;

        DyChannelInfo(String channelType, String theme, String template) {
            this.channelType = channelType;
            this.theme = theme;
            this.template = template;
        }
    }

    /**
     * 构建所有消息Map
     */
    private void buildMsgMaps(EvalMsgOpEnum evalMsgOpEnum, DynamicObject[] tasks, List<Map<String, Object>> allMessages,
                              Map<String, Map<String, String>> scene2SceneFieldMap,
                              Set<Long> realOutsiderIds, Set<Long> realInnerIds, Set<Long> contIds) {
        // Filtering is on when either id set was supplied; with both null, as in the unfiltered
        // send, every evaluator is kept.
        boolean isFilterEvaluator = realOutsiderIds != null || realInnerIds != null;
        for (DynamicObject task : tasks) {
            // 真人测评
            if (!HRStringUtils.equals("1", task.getString("realorcryptonym"))) {
                continue;
            }
            DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
            for (DynamicObject content : contents) {
                // A null contIds keeps every row; a non-null set, even an empty one, keeps only
                // rows whose id it contains.
                if (contIds != null && !contIds.contains(content.getLong("id"))) {
                    continue;
                }
                String sendChannel = content.getString("sendchannel");
                // Per-row gate: notices must be enabled with "1" and at least one channel chosen,
                // otherwise the row yields no messages.
                if (!HRStringUtils.equals(content.getString("evalnoticemsg"), "1") || HRStringUtils.isEmpty(sendChannel)) {
                    continue;
                }
                // Recipients are resolved per content row, so a person on two rows gets one
                // message per row and channel.
                EvaluatorContext ctx = extractEvaluators(content, isFilterEvaluator, realOutsiderIds, realInnerIds);
                // May be null when the row's scene id had no entry; it is handed to the parsers as
                // is.
                Map<String, String> sceneFieldMap = scene2SceneFieldMap.get(content.getString("msgtemplate.usescene.id"));
                Set<String> fixedChannels = new HashSet<>();
                Set<String> dynamicChannels = new HashSet<>();
                // Example: sendchannel "0, 2,abc" gives fixed {"0","2"} and dynamic {"abc"}, so
                // email and system notices come from the row's own fields and abc from its contmsg
                // rows.
                parseChannels(sendChannel, fixedChannels, dynamicChannels);
                Map<String, DyChannelInfo> dyChannelInfoMap = Collections.emptyMap();
                if (!dynamicChannels.isEmpty()) {
                    dyChannelInfoMap = extractContmsgDyContent(content, dynamicChannels);
                }
                // Each fixed channel passes the row's emailtheme as the base theme value to the
                // builders, alongside that channel's own title and template fields.
                if (fixedChannels.contains(EMAILSENDCHANNEL)) {
                    buildEmailMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                   content.getString("emailtheme"), content.getString("emailrichtext_tag"), allMessages);
                }
                if (fixedChannels.contains(SMSSENDCHANNEL)) {
                    buildSmsMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                 content.getString("emailtheme"), content.getString("themesms"),
                                 content.getString("smstemplate"), allMessages);
                }
                if (fixedChannels.contains(SYSSENDCHANNEL)) {
                    buildSysMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                 content.getString("emailtheme"), content.getString("themesys"),
                                 content.getString("systemplate"), allMessages);
                }
                // A dynamic channel with no matching contmsg row is dropped without a message,
                // here when none matched and per channel inside buildDynamicChannelMaps.
                if (!dynamicChannels.isEmpty() && !dyChannelInfoMap.isEmpty()) {
                    buildDynamicChannelMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                            dynamicChannels, dyChannelInfoMap, allMessages);
                }
            }
        }
    }

    /**
     * 根据消息模板构建所有消息Map
     */
    private void buildMsgMapsByMsgTemp(EvalMsgOpEnum evalMsgOpEnum, DynamicObject[] tasks, List<Map<String, Object>> allMessages,
                                        DynamicObject msgTemp, Map<String, String> sceneFieldMap,
                                        Map<String, DynamicObject> dyContentMap,
                                        Set<Long> realOutsiderIds, Set<Long> realInnerIds, Set<Long> contIds) {
        // Unlike buildMsgMaps there is no per-row evalnoticemsg or sendchannel gate: the
        // template's sendchannel alone decides, and an empty one yields no messages for any task.
        boolean isFilterEvaluator = realOutsiderIds != null || realInnerIds != null;
        String sendChannel = msgTemp.getString("sendchannel");
        if (HRStringUtils.isEmpty(sendChannel)) {
            return;
        }
        Set<String> fixedChannels = new HashSet<>();
        Set<String> dynamicChannels = new HashSet<>();
        parseChannels(sendChannel, fixedChannels, dynamicChannels);
        // Dynamic settings come from the template, so they are converted once before the loops and
        // shared by all rows.
        Map<String, DyChannelInfo> dyInfoMap = Collections.emptyMap();
        if (!dynamicChannels.isEmpty() && dyContentMap != null) {
            dyInfoMap = convertDyContentMap(dyContentMap);
        }
        for (DynamicObject task : tasks) {
            if (!HRStringUtils.equals("1", task.getString("realorcryptonym"))) {
                continue;
            }
            DynamicObjectCollection contents = task.getDynamicObjectCollection("contententryentity");
            for (DynamicObject content : contents) {
                if (contIds != null && !contIds.contains(content.getLong("id"))) {
                    continue;
                }
                // contIds and the evaluator sets narrow recipients exactly as in buildMsgMaps.
                EvaluatorContext ctx = extractEvaluators(content, isFilterEvaluator, realOutsiderIds, realInnerIds);
                if (fixedChannels.contains(EMAILSENDCHANNEL)) {
                    buildEmailMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                   msgTemp.getString("emailtheme"), msgTemp.getString("emailrichtext_tag"), allMessages);
                }
                if (fixedChannels.contains(SMSSENDCHANNEL)) {
                    buildSmsMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                 msgTemp.getString("emailtheme"), msgTemp.getString("themesms"),
                                 msgTemp.getString("smstemplate"), allMessages);
                }
                if (fixedChannels.contains(SYSSENDCHANNEL)) {
                    buildSysMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                 msgTemp.getString("emailtheme"), msgTemp.getString("themesys"),
                                 msgTemp.getString("systemplate"), allMessages);
                }
                if (!dynamicChannels.isEmpty() && !dyInfoMap.isEmpty()) {
                    buildDynamicChannelMaps(task, content, ctx, evalMsgOpEnum, sceneFieldMap,
                                            dynamicChannels, dyInfoMap, allMessages);
                }
            }
        }
    }

    /**
     * 构建email渠道的消息Map列表
     */
    private void buildEmailMaps(DynamicObject task, DynamicObject content, EvaluatorContext ctx,
                                 EvalMsgOpEnum evalMsgOpEnum, Map<String, String> sceneFieldMap,
                                 String emailTheme, String emailTemplate,
                                 List<Map<String, Object>> allMessages) {
        // Bodies use the email parser while titles use the plain-text parser; both come from the
        // service factory on each call.
        EmailMessageImpl messageParser = (EmailMessageImpl) BesServiceFactory.getService(EmailMessageImpl.class);
        OtherMessageImpl titleParser = (OtherMessageImpl) BesServiceFactory.getService(OtherMessageImpl.class);

        // 外部人员
        ctx.outerEmail2MsgDO.forEach((email, msgDO) -> {
            // Outsiders get a link with no page form type plus the soeem_eval login config; the
            // 200×200 QR image encodes that same link.
            String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_OUT, "");
            String cperCode = QRCodeImageHelper.generateQRCodeImage(url, 200, 200);
            Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), cperCode, url, emailTheme);

            // 解析标题
            String parsedEmailTitle = titleParser.parseMessage(emailTheme, sceneFieldMapValue, sceneFieldMap, null);
            // The parsed title replaces the emailtheme entry before the body is parsed, so the
            // body is built from a map that already holds the finished title.
            sceneFieldMapValue.put("emailtheme", parsedEmailTitle);
            String msgContent = messageParser.parseMessage(emailTemplate, sceneFieldMapValue, sceneFieldMap, null);
            Map<String, Object> msg = new HashMap<>();
            msg.put("channelType", "email");
            msg.put("channelNumber", "email");
            msg.put("receiverEmail", email);
            msg.put("messageTitle", parsedEmailTitle);
            msg.put("messageContent", msgContent);
            // Each message gets its own copy of the values, so one recipient's entries never leak
            // into another message.
            msg.put("customParams", new HashMap<>(sceneFieldMapValue));
            msg.put("boType", "soeem_evaltask");
            // A one-element list holding the task id ties every message to its evaluation task
            // under the soeem_evaltask type.
            msg.put("busObjId", Collections.singletonList(task.getLong("id")));
            allMessages.add(msg);
        });

        // 内部人员
        ctx.innerEmail2MsgDO.forEach((email, msgDO) -> {
            // Inner evaluators get two links: the PC link is passed as the message link, while the
            // mobile link is encoded only in the QR image.
            String pcUrl = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_IN, OPENFORMTYPE_PC);
            String mobileUrl = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_IN, OPENFORMTYPE_MOBILE);
            String cperCode = QRCodeImageHelper.generateQRCodeImage(mobileUrl, 200, 200);
            Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), cperCode, pcUrl, emailTheme);

            // 解析标题
            String parsedEmailTitle = titleParser.parseMessage(emailTheme, sceneFieldMapValue, sceneFieldMap, null);
            sceneFieldMapValue.put("emailtheme", parsedEmailTitle);
            String msgContent = messageParser.parseMessage(emailTemplate, sceneFieldMapValue, sceneFieldMap, null);
            Map<String, Object> msg = new HashMap<>();
            msg.put("channelType", "email");
            msg.put("channelNumber", "email");
            // Keyed by business email, so evaluators sharing an address produce one message, for
            // whichever evaluator was stored last under it.
            msg.put("receiverEmail", email);
            msg.put("messageTitle", parsedEmailTitle);
            msg.put("messageContent", msgContent);
            msg.put("customParams", new HashMap<>(sceneFieldMapValue));
            msg.put("boType", "soeem_evaltask");
            msg.put("busObjId", Collections.singletonList(task.getLong("id")));
            allMessages.add(msg);
        });
    }

    /**
     * 构建sms渠道的消息Map列表
     */
    private void buildSmsMaps(DynamicObject task, DynamicObject content, EvaluatorContext ctx,
                               EvalMsgOpEnum evalMsgOpEnum, Map<String, String> sceneFieldMap,
                               String emailTheme, String smsTheme, String smsTemplate,
                               List<Map<String, Object>> allMessages) {
        // SMS titles and bodies both use the plain-text parser.
        OtherMessageImpl messageParser = (OtherMessageImpl) BesServiceFactory.getService(OtherMessageImpl.class);

        // 外部人员
        ctx.outerTel2MsgDO.forEach((tel, msgDO) -> {
            // SMS carries no QR image, so an empty string is passed in its place.
            String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_OUT, "");
            Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), "", url, emailTheme);
            // Here the body is parsed before the title, so unlike email the body sees the unparsed
            // theme value; the emailtheme entry is replaced afterwards and only reaches
            // customParams.
            String msgContent = messageParser.parseMessage(smsTemplate, sceneFieldMapValue, sceneFieldMap, null);
            String parsedSmsTitle = messageParser.parseMessage(smsTheme, sceneFieldMapValue, sceneFieldMap, null);
            sceneFieldMapValue.put("emailtheme", parsedSmsTitle);
            Map<String, Object> msg = new HashMap<>();
            msg.put("channelType", "shortMsg");
            msg.put("channelNumber", "sms");
            // Outsider phones come from evalorouttel; outsiders sharing a number collapse to the
            // last one stored.
            msg.put("receiverPhone", tel);
            msg.put("messageTitle", parsedSmsTitle);
            msg.put("messageContent", msgContent);
            msg.put("customParams", new HashMap<>(sceneFieldMapValue));
            msg.put("boType", "soeem_evaltask");
            msg.put("busObjId", Collections.singletonList(task.getLong("id")));
            allMessages.add(msg);
        });

        // 内部人员
        ctx.innerTel2MsgDO.forEach((tel, msgDO) -> {
            // Inner SMS links use the mobile page form.
            String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_IN, OPENFORMTYPE_MOBILE);
            Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), "", url, emailTheme);
            String msgContent = messageParser.parseMessage(smsTemplate, sceneFieldMapValue, sceneFieldMap, null);
            String parsedSmsTitle = messageParser.parseMessage(smsTheme, sceneFieldMapValue, sceneFieldMap, null);
            sceneFieldMapValue.put("emailtheme", parsedSmsTitle);
            Map<String, Object> msg = new HashMap<>();
            msg.put("channelType", "shortMsg");
            msg.put("channelNumber", "sms");
            msg.put("receiverPhone", tel);
            msg.put("messageTitle", parsedSmsTitle);
            msg.put("messageContent", msgContent);
            msg.put("customParams", new HashMap<>(sceneFieldMapValue));
            msg.put("boType", "soeem_evaltask");
            msg.put("busObjId", Collections.singletonList(task.getLong("id")));
            allMessages.add(msg);
        });
    }

    /**
     * 构建sys渠道的消息Map列表
     */
    private void buildSysMaps(DynamicObject task, DynamicObject content, EvaluatorContext ctx,
                               EvalMsgOpEnum evalMsgOpEnum, Map<String, String> sceneFieldMap,
                               String emailTheme, String sysTheme, String sysTemplate,
                               List<Map<String, Object>> allMessages) {
        OtherMessageImpl messageParser = (OtherMessageImpl) BesServiceFactory.getService(OtherMessageImpl.class);

        // 只有内部人员
        ctx.perSysIdMap.forEach((perId, sysId) -> {
            // System notices go only to inner evaluators that have a system user id; the employee
            // id string links back to the evaluator's name and body, and ids without an entry are
            // skipped.
            EvalMsgContDO msgDO = ctx.employeeId2MsgDO.get(perId.toString());
            if (msgDO == null) {
                return;
            }
            // System notices link to the PC page.
            String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_IN, OPENFORMTYPE_PC);
            Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), "", url, emailTheme);
            String msgContent = messageParser.parseMessage(sysTemplate, sceneFieldMapValue, sceneFieldMap, null);
            String parsedSysTitle = messageParser.parseMessage(sysTheme, sceneFieldMapValue, sceneFieldMap, null);
            sceneFieldMapValue.put("emailtheme", parsedSysTitle);
            Map<String, Object> msg = new HashMap<>();
            msg.put("channelType", "sysnotice");
            msg.put("channelNumber", "sysnotice");
            msg.put("systemId", sysId);
            msg.put("messageTitle", parsedSysTitle);
            msg.put("messageContent", msgContent);
            // For SUSPEND the notice carries no contentUrl; every other operation attaches the PC
            // link.
            if (evalMsgOpEnum != EvalMsgOpEnum.SUSPEND) {
                msg.put("contentUrl", url);
            }
            msg.put("customParams", new HashMap<>(sceneFieldMapValue));
            msg.put("boType", "soeem_evaltask");
            msg.put("busObjId", Collections.singletonList(task.getLong("id")));
            allMessages.add(msg);
        });
    }

    /**
     * 构建动态渠道的消息Map列表
     */
    private void buildDynamicChannelMaps(DynamicObject task, DynamicObject content, EvaluatorContext ctx,
                                          EvalMsgOpEnum evalMsgOpEnum, Map<String, String> sceneFieldMap,
                                          Set<String> dynamicChannels, Map<String, DyChannelInfo> dyChannelInfoMap,
                                          List<Map<String, Object>> allMessages) {
        OtherMessageImpl messageParser = (OtherMessageImpl) BesServiceFactory.getService(OtherMessageImpl.class);

        for (String dyNum : dynamicChannels) {
            // Channel numbers listed in sendchannel but lacking settings are skipped.
            DyChannelInfo dyInfo = dyChannelInfoMap.get(dyNum);
            if (dyInfo == null) {
                continue;
            }
            String channelType = dyInfo.channelType;
            String dyTheme = dyInfo.theme;
            String dyTemplate = dyInfo.template;

            // The category decides recipients: SMS-like categories go to inner phones, every other
            // category, email included, goes to inner evaluators by system user id. Example:
            // category mobileApp, the default when msg_channel has no row, is sent only by
            // systemId.
            if ("shortMsg".equals(channelType) || "newshortMsg".equals(channelType)) {
                // 内部人员
                ctx.innerTel2MsgDO.forEach((tel, msgDO) -> {
                    String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_IN, OPENFORMTYPE_MOBILE);
                    Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), "", url, dyTheme);
                    String msgContent = messageParser.parseMessage(dyTemplate, sceneFieldMapValue, sceneFieldMap, null);
                    String parsedDyTitle = messageParser.parseMessage(dyTheme, sceneFieldMapValue, sceneFieldMap, null);
                    sceneFieldMapValue.put("emailtheme", parsedDyTitle);
                    Map<String, Object> msg = new HashMap<>();
                    msg.put("channelType", channelType);
                    // channelNumber carries the dynamic channel's own number while channelType
                    // carries its category.
                    msg.put("channelNumber", dyNum);
                    msg.put("receiverPhone", tel);
                    msg.put("messageTitle", parsedDyTitle);
                    msg.put("messageContent", msgContent);
                    msg.put("customParams", new HashMap<>(sceneFieldMapValue));
                    msg.put("boType", "soeem_evaltask");
                    msg.put("busObjId", Collections.singletonList(task.getLong("id")));
                    allMessages.add(msg);
                });
            } else {
                // 非短信类渠道：按系统用户发送给内部人员
                ctx.perSysIdMap.forEach((perId, sysId) -> {
                    // Same employee lookup and skip rule as buildSysMaps.
                    EvalMsgContDO msgDO = ctx.employeeId2MsgDO.get(perId.toString());
                    if (msgDO == null) {
                        return;
                    }
                    String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_IN, OPENFORMTYPE_PC);
                    Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), "", url, dyTheme);
                    String msgContent = messageParser.parseMessage(dyTemplate, sceneFieldMapValue, sceneFieldMap, null);
                    String parsedDyTitle = messageParser.parseMessage(dyTheme, sceneFieldMapValue, sceneFieldMap, null);
                    sceneFieldMapValue.put("emailtheme", parsedDyTitle);
                    Map<String, Object> msg = new HashMap<>();
                    msg.put("channelType", channelType);
                    msg.put("channelNumber", dyNum);
                    msg.put("systemId", sysId);
                    msg.put("messageTitle", parsedDyTitle);
                    msg.put("messageContent", msgContent);
                    msg.put("customParams", new HashMap<>(sceneFieldMapValue));
                    msg.put("boType", "soeem_evaltask");
                    msg.put("busObjId", Collections.singletonList(task.getLong("id")));
                    allMessages.add(msg);
                });
            }
            // Email-category channels also reach outsiders by email; inner evaluators were already
            // covered by system id above, so no inner email messages are built for dynamic
            // channels.
            if ("email".equals(channelType)) {
                // 外部人员
                ctx.outerEmail2MsgDO.forEach((email, msgDO) -> {
                    String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_OUT, "");
                    // As with fixed email, the QR image encodes the outsider's link.
                    String cperCode = QRCodeImageHelper.generateQRCodeImage(url, 200, 200);
                    Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), cperCode, url, dyTheme);
                    String msgContent = messageParser.parseMessage(dyTemplate, sceneFieldMapValue, sceneFieldMap, null);
                    String parsedDyTitle = messageParser.parseMessage(dyTheme, sceneFieldMapValue, sceneFieldMap, null);
                    sceneFieldMapValue.put("emailtheme", parsedDyTitle);
                    Map<String, Object> msg = new HashMap<>();
                    msg.put("channelType", channelType);
                    msg.put("channelNumber", dyNum);
                    msg.put("receiverEmail", email);
                    msg.put("messageTitle", parsedDyTitle);
                    msg.put("messageContent", msgContent);
                    msg.put("customParams", new HashMap<>(sceneFieldMapValue));
                    msg.put("boType", "soeem_evaltask");
                    msg.put("busObjId", Collections.singletonList(task.getLong("id")));
                    allMessages.add(msg);
                });
            }

            // 短信类型渠道：外部人员
            if ("shortMsg".equals(channelType) || "newshortMsg".equals(channelType)) {
                // SMS-like channels also reach outsiders by phone, after the inner phone messages.
                ctx.outerTel2MsgDO.forEach((tel, msgDO) -> {
                    String url = getUrl(task, content, msgDO, EvaluatorType.SYSTEM_OUT, "");
                    Map<String, Object> sceneFieldMapValue = constructSceneFieldValueMap(task, content, msgDO.getPerName(), "", url, dyTheme);
                    String msgContent = messageParser.parseMessage(dyTemplate, sceneFieldMapValue, sceneFieldMap, null);
                    String parsedDyTitle = messageParser.parseMessage(dyTheme, sceneFieldMapValue, sceneFieldMap, null);
                    sceneFieldMapValue.put("emailtheme", parsedDyTitle);
                    Map<String, Object> msg = new HashMap<>();
                    msg.put("channelType", channelType);
                    msg.put("channelNumber", dyNum);
                    msg.put("receiverPhone", tel);
                    msg.put("messageTitle", parsedDyTitle);
                    msg.put("messageContent", msgContent);
                    msg.put("customParams", new HashMap<>(sceneFieldMapValue));
                    msg.put("boType", "soeem_evaltask");
                    msg.put("busObjId", Collections.singletonList(task.getLong("id")));
                    allMessages.add(msg);
                });
            }
        }
    }

    /**
     * 通过RPC接口批量发送消息
     */
    private Map<String, Object> sendViaRpc(List<Map<String, Object>> allMessages) {
        // Null rather than an empty map when nothing was built, so callers see the same result as
        // for missing tasks.
        if (CollectionUtils.isEmpty(allMessages)) {
            log.info("EvalMsgSendDomainService: no messages to send");
            return null;
        }
        log.info("EvalMsgSendDomainService sendViaRpc, message count: {}", allMessages.size());
        // All messages go in a single call; the returned list is passed through unchanged under
        // results.
        List<Map<String, Object>> results = (List<Map<String, Object>>) HRMServiceHelper.invokeBizService(
                "sihc", "soebs", "IEvalMsgTempService", "batchSendMessage", new Object[]{allMessages});
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("results", results);
        // totalCount counts messages handed over, not messages confirmed as sent.
        returnMap.put("totalCount", allMessages.size());
        return returnMap;
    }

    /**
     * 解析渠道配置，拆分为固定渠道和动态渠道
     * 渠道号 "0"=email, "1"=sms, "2"=sys 为固定渠道
     * 其他为动态渠道
     */
    private void parseChannels(String sendChannel, Set<String> fixedChannels, Set<String> dynamicChannels) {
        // Codes are trimmed and blank parts skipped; the sets drop repeats, so "0,0" yields email
        // once.
        String[] parts = sendChannel.split(",");
        for (String part : parts) {
            String num = part.trim();
            if (num.isEmpty()) {
                continue;
            }
            if (EMAILSENDCHANNEL.equals(num) || SMSSENDCHANNEL.equals(num) || SYSSENDCHANNEL.equals(num)) {
                fixedChannels.add(num);
            } else {
                dynamicChannels.add(num);
            }
        }
    }

    /**
     * 从contmsg子分录提取动态渠道内容
     */
    private Map<String, DyChannelInfo> extractContmsgDyContent(DynamicObject content, Set<String> dynamicChannels) {
        DynamicObjectCollection contmsgColl = null;
        try {
            // Guarded because the row may lack the contmsg sub-entry; on failure a warning is
            // logged and the row gets no dynamic channels.
            contmsgColl = content.getDynamicObjectCollection("contmsg");
        } catch (Exception e) {
            log.warn("contmsg sub-entry not found in contentEntry");
        }
        if (contmsgColl == null || contmsgColl.isEmpty()) {
            return Collections.emptyMap();
        }
        // Categories are queried only for channels this row actually uses.
        Map<String, String> channelCategoryMap = queryChannelCategoryMap(dynamicChannels);
        Map<String, DyChannelInfo> result = new HashMap<>();
        for (DynamicObject row : contmsgColl) {
            String num = row.getString("dysendnum");
            if (!HRStringUtils.isEmpty(num) && dynamicChannels.contains(num)) {
                // Numbers missing from msg_channel default to mobileApp, which
                // buildDynamicChannelMaps routes to inner system users.
                String category = channelCategoryMap.getOrDefault(num, "mobileApp");
                // A later contmsg row with the same number overwrites an earlier one.
                result.put(num, new DyChannelInfo(category, row.getString("dytheme"), row.getString("dytemplate")));
            }
        }
        return result;
    }

    /**
     * 将dyChannelContentMap转换为统一的dyChannelInfoMap
     */
    private Map<String, DyChannelInfo> convertDyContentMap(Map<String, DynamicObject> dyContentMap) {
        if (dyContentMap == null || dyContentMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, DyChannelInfo> result = new HashMap<>();
        // Here channelType is the template's dysendtype rather than a msg_channel category.
        dyContentMap.forEach((num, dyRow) -> {
            result.put(num, new DyChannelInfo(
                    dyRow.getString("dysendtype"),
                    dyRow.getString("dytheme"),
                    dyRow.getString("dytemplate")));
        });
        return result;
    }

    /**
     * 查询渠道类型映射
     */
    private Map<String, String> queryChannelCategoryMap(Set<String> channelNumbers) {
        // No query is made for an empty or null set.
        if (channelNumbers == null || channelNumbers.isEmpty()) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper channelHelper = new HRBaseServiceHelper("msg_channel");
        QFilter numFilter = new QFilter("number", QCP.in, channelNumbers);
        // One query fetches the category of every requested number; numbers without a row are
        // simply absent from the map.
        DynamicObject[] channels = channelHelper.query("number,category", new QFilter[]{numFilter});
        Map<String, String> categoryMap = new HashMap<>();
        if (channels != null) {
            for (DynamicObject channel : channels) {
                categoryMap.put(channel.getString("number"), channel.getString("category"));
            }
        }
        return categoryMap;
    }

    /**
     * 测评人员消息上下文
     */
    private static class EvaluatorContext {
        /**
         * Recipients for one content row: employeeId2MsgDO holds each kept inner evaluator by
         * employee id string, the outer maps come from outsider rows, the inner email and phone
         * maps from contact data, and perSysIdMap maps employee id to system user id.
         */
        HashMap<String, EvalMsgContDO> employeeId2MsgDO = new HashMap<>(16);
        HashMap<String, EvalMsgContDO> outerEmail2MsgDO = new HashMap<>(16);
        HashMap<String, EvalMsgContDO> innerEmail2MsgDO = new HashMap<>(16);
        HashMap<String, EvalMsgContDO> outerTel2MsgDO = new HashMap<>(16);
        HashMap<String, EvalMsgContDO> innerTel2MsgDO = new HashMap<>(16);
        /**
         * Stays empty until extractEvaluators replaces it with the fetched system ids.
         */
        Map<Long, Long> perSysIdMap = Collections.emptyMap();
    }

    /**
     * Fills an EvaluatorContext for one row: inner evaluators from each evaluatorrealsubentry row,
     * then their contacts and system ids, then outsiders, then inner email and phone maps from
     * contacts. Outsider bodies come from the inner rows' outevaluator_tag, so the inner pass must
     * finish before outsiders are read.
     */
    private EvaluatorContext extractEvaluators(DynamicObject content, boolean isFilterEvaluator,
                                               Set<Long> realOutsiderIds, Set<Long> realInnerIds) {
        EvaluatorContext ctx = new EvaluatorContext();
        DynamicObjectCollection realOutsiders = content.getDynamicObjectCollection("realoutsidersubentry");
        DynamicObjectCollection evaluatorReals = content.getDynamicObjectCollection("evaluatorrealsubentry");
        Set<String> employeeIdStrs = new HashSet<>(16);
        Set<Long> employeeIdLongs = new HashSet<>(16);

        // 内部人员
        HashMap<String, String> realOutsider2EvalBody = new HashMap<>(16);
        evaluatorReals.forEach(evaluatorReal -> {
            DynamicObjectCollection inEvaluators = evaluatorReal.getDynamicObjectCollection("inevaluator");
            for (DynamicObject inEvaluator : inEvaluators) {
                Long employeeIdLong = inEvaluator.getLong("fbasedataid.id");
                // With filtering on and a non-null set, employees outside it are skipped and so
                // get no contact, system id or map entry.
                if (isFilterEvaluator && realInnerIds != null && !realInnerIds.contains(employeeIdLong)) {
                    continue;
                }
                String employeeIdStr = inEvaluator.getString("fbasedataid.id");
                employeeIdStrs.add(employeeIdStr);
                employeeIdLongs.add(employeeIdLong);
                EvalMsgContDO msgContDO = new EvalMsgContDO();
                msgContDO.setPerName(inEvaluator.getString("fbasedataid.name"));
                msgContDO.setEvaluatorId(employeeIdStr);
                msgContDO.setEvalBodyId(evaluatorReal.getString("evalbody.id"));
                // A person listed under two evaluation bodies keeps the body of the last row seen.
                ctx.employeeId2MsgDO.put(employeeIdStr, msgContDO);
            }
            // 设置外部人员对应的评测机构
            setRealOutsider2EvalBody(realOutsider2EvalBody, evaluatorReal);
        });

        // Contacts and system ids are fetched once for all kept employees of the row rather than
        // per person.
        Map<Long, List<DynamicObject>> perContactMap = getPerContactInfoMap(new ArrayList<>(employeeIdStrs));
        ctx.perSysIdMap = getPerSysIdMap(employeeIdLongs);

        // 外部人员
        realOutsiders.forEach(realOutsider -> {
            // Outsiders are filtered by their sub-entry row id, which is also the evaluator id put
            // into their link.
            if (isFilterEvaluator && realOutsiderIds != null && !realOutsiderIds.contains(realOutsider.getLong("id"))) {
                return;
            }
            String realOutsiderId = realOutsider.getString("id");
            EvalMsgContDO evalMsgContDO = new EvalMsgContDO();
            evalMsgContDO.setPerName(realOutsider.getString("evaloroutname"));
            evalMsgContDO.setEvaluatorId(realOutsiderId);
            // Null when no inner row's outevaluator_tag lists this outsider; getUrl then leaves
            // the body id unset.
            evalMsgContDO.setEvalBodyId(realOutsider2EvalBody.get(realOutsiderId));
            // An outsider with both email and phone lands in both maps and so can get both email
            // and SMS messages.
            if (HRStringUtils.isNotEmpty(realOutsider.getString("evaloroutemail"))){
                ctx.outerEmail2MsgDO.put(realOutsider.getString("evaloroutemail"), evalMsgContDO);
            }
            if (HRStringUtils.isNotEmpty(realOutsider.getString("evalorouttel"))) {// 短信
                ctx.outerTel2MsgDO.put(realOutsider.getString("evalorouttel"), evalMsgContDO);
            }
        });
        perContactMap.forEach((per, perContacts) -> {
            // Employees without contact rows get no inner email or SMS, though they may still get
            // system notices.
            if (CollectionUtils.isEmpty(perContacts)) {
                return;
            }
            perContacts.forEach(perContact -> {
                Object email = perContact.get("busemail");
                //内部邮件
                if (Objects.nonNull(email) && HRStringUtils.isNotEmpty(email.toString())) {
                    // Contacts are matched back by the employee id string, and the same msgDO
                    // object is shared by the email and phone maps.
                    EvalMsgContDO evalMsgContDO = ctx.employeeId2MsgDO.get(per.toString());
                    ctx.innerEmail2MsgDO.put(email.toString(), evalMsgContDO);
                }
                Object phone = perContact.get("phone");
                //内部短信
                if (Objects.nonNull(phone) && HRStringUtils.isNotEmpty(phone.toString())) {
                    EvalMsgContDO evalMsgContDO = ctx.employeeId2MsgDO.get(per.toString());
                    ctx.innerTel2MsgDO.put(phone.toString(), evalMsgContDO);
                }
            });
        });
        return ctx;
    }

    /**
     * Splits one inner row's comma-separated outevaluator_tag into outsider ids and maps each
     * trimmed id to that row's evaluation body. Example: "31, 32" maps "31" and "32" to the row's
     * body; an id listed under two rows keeps the later row's body.
     */
    private void setRealOutsider2EvalBody(HashMap<String, String> realOutsider2EvalBody, DynamicObject evaluatorReal) {
        String evaluatorOuter = evaluatorReal.getString("outevaluator_tag");
        if (HRStringUtils.isNotEmpty(evaluatorOuter)) {
            String[] evaluatorOuters = evaluatorOuter.split(",");
            for (String evaluatorOuterId : evaluatorOuters) {
                if (HRStringUtils.isNotEmpty(evaluatorOuterId)){
                    realOutsider2EvalBody.put(evaluatorOuterId.trim(), evaluatorReal.getString("evalbody.id"));
                }
            }
        }
    }

    /**
     * Builds one evaluation link from task id, content id, evaluator id and, when known, the body
     * id, through the shared link service. Outsiders (SYSTEM_OUT) also get the soeem_eval login
     * config; openFormType picks the PC or mobile page, and an empty value sets no page.
     */
    private String getUrl(DynamicObject task, DynamicObject content,
                          EvalMsgContDO msgDO,
                          EvaluatorType evaluatorType, String openFormType) {
        RealEvalLinkParam realEvalLinkParam = new RealEvalLinkParam();
        realEvalLinkParam.setHasEvaluator(Boolean.TRUE);
        realEvalLinkParam.setEvaluatorType(evaluatorType);
        if (EvaluatorType.SYSTEM_OUT == evaluatorType) {
            realEvalLinkParam.setLoginConfigNumber("soeem_eval");
        }
        realEvalLinkParam.setOpenFormType(openFormType);
        if (OPENFORMTYPE_PC.equals(openFormType)) {
            realEvalLinkParam.setPcPage("soeem_evalonlinepc");
        } else if (OPENFORMTYPE_MOBILE.equals(openFormType)) {
            realEvalLinkParam.setMobilePage("soeem_evalonlinepc_mobile");
        }
        realEvalLinkParam.setEvalTaskId(task.getString("id"));
        realEvalLinkParam.setEvalContentId(content.getString("id"));

        realEvalLinkParam.setEvaluatorId(msgDO.getEvaluatorId());
        // The body id is set only when present, which holds for inner evaluators and for outsiders
        // named in some outevaluator_tag.
        if(HRStringUtils.isNotEmpty(msgDO.getEvalBodyId())){
            realEvalLinkParam.setEvalBodyId(msgDO.getEvalBodyId());
        }
        String url = evalLinkService.genEvalLink(realEvalLinkParam);
        log.info("EvalMsgSendDomainService getUrl realEvalLinkParam:{} url:{}", realEvalLinkParam,url);
        return url;
    }

}
