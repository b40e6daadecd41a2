/*
 * Drives the evaluation message sender end to end against seeded scenes, a scene template,
 * employees and a custom channel, then reads the captured outbox to check who was messaged, on
 * which channel and with what text. Each test builds a task with content rows through newTask and
 * addContent and saves it with saveTask. It then calls send, mateMsgTemp, isNeedSendMsg or
 * constructSceneFieldMap, and groups the outbox messages with byChannel. The seed runs before
 * every test after the store and outbox are cleared, so counts such as totalCount reflect only
 * that test's task.
 */
package kd.sihc.soeem.business.domain.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;
import kd.bos.standin.FileStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.enums.EvalMsgOpEnum;
import kd.sihc.soeem.business.domain.task.EvalTaskDomainService;
import kd.sihc.soebs.business.domain.msg.EvalMsgTempService;

class EvalMsgSendDomainServiceTest {

    /**
     * JUnit creates a fresh test instance per method by default, so this sender and the ids below
     * never carry over between tests.
     */
    private final EvalMsgSendDomainService service = new EvalMsgSendDomainService();
    /**
     * Id of the disabled scene-1 template; every content row points at it, so the row's own texts,
     * not a template, fill the messages.
     */
    private long sceneTemplateId;
    /**
     * Employee reachable only through the phone in its contact row, so only SMS-category channels
     * reach it.
     */
    private long zhang;
    /**
     * Employee linked to system user 501 and with no phone, so only the system notice and app
     * channels reach it.
     */
    private long li;

    @BeforeEach
    void seed() {
        // Clearing both first keeps rows and outbox messages from earlier tests out of this one.
        DataStore.reset();
        EvalMsgTempService.clearOutbox();
        // The tests expect scene 1 for BEGIN and scene 2 for SUSPEND; the templates and field maps
        // below are keyed by these ids.
        save("soebs_msgusescene", "id", 1L, "name", "开始测评");
        save("soebs_msgusescene", "id", 2L, "name", "暂停测评");
        // Each pair is a field key and the display name that the row texts use inside ${...};
        // sending replaces ${display name} with that field's value, e.g. ${任务名称} with the task
        // name.
        String[][] fields = {{"taskname", "任务名称"}, {"contentname", "测评内容"}, {"pername", "评价人"},
                {"url", "测评链接"}, {"qrcode", "二维码"}, {"emailtheme", "邮件主题"}};
        for (String[] field : fields) {
            save("soebs_msgscenefield", "usescene", 1L, "fieldname", field[0], "name", field[1]);
        }
        // Scene 2 knows only the evaluator name, so a SUSPEND message has no link to fill in.
        save("soebs_msgscenefield", "usescene", 2L, "fieldname", "pername", "name", "评价人");
        // the rows' template (for their scene): disabled, so never matched
        sceneTemplateId = save("soebs_msgtemplate", "usescene", 1L, "enable", "0", "createorg", 1L).getLong("id");
        // 张三: a phone only; 李四: a system user only
        zhang = save("hrpi_employee", "name", "张三").getLong("id");
        // SMS-category channels send to this phone for the employee.
        save("hrpi_percontact", "employee", zhang, "phone", "13800000001");
        li = save("hrpi_employee", "name", "李四", "user", 501L).getLong("id");
        // Custom channel number whose category makes it send like SMS, to the phone; rows select
        // it by its number, as in sendchannelChoosesTheChannels.
        save("msg_channel", "number", "wx", "category", "shortMsg");
    }

    @Test
    void rowSendGivesEachEvaluatorItsChannelMessage() throws Exception {
        // Real-name task with notices on and channels 0, 1 and 2, which the results below show are
        // e-mail, SMS and system notice.
        DynamicObject task = newTask("1");
        DynamicObject content = addContent(task, "领导力", "1", "0,1,2");
        long taskId = saveTask(task);
        // The outsider's saved id becomes its evaluatorId in the link.
        long outsiderId = content.getDynamicObjectCollection("realoutsidersubentry").get(0).getLong("id");

        Map<String, Object> result = service.send(Collections.singletonList(taskId), EvalMsgOpEnum.BEGIN);

        // Three messages, not nine: each evaluator has exactly one reachable channel among the
        // three selected (outsider by e-mail, phone-only employee by SMS, user-linked employee by
        // system notice).
        assertEquals(3, result.get("totalCount"));
        assertEquals(3, ((List<?>) result.get("results")).size());
        Map<String, Map<String, Object>> sent = byChannel();
        assertEquals(3, sent.size());
        // Common query prefix of every evaluation link; each link then appends the evaluator id,
        // body id 77 from the group row, and the evaluator type.
        String ids = "evalTaskId=" + taskId + "&evalContentId=" + content.getLong("id") + "&evaluatorId=";

        Map<String, Object> email = sent.get("email");
        assertEquals("wang@example.com", email.get("receiverEmail"));
        assertEquals("2024 年度测评：请参与领导力", email.get("messageTitle"));
        Map<?, ?> values = (Map<?, ?>) email.get("customParams");
        // Outsiders get a SYSTEM_OUT link that carries a login config instead of a formId.
        String outsiderLink = (String) values.get("url");
        assertEquals(FileStore.baseUrl() + "/index.html?" + ids + outsiderId
                + "&evalBodyId=77&evaluatorType=SYSTEM_OUT&loginConfig=soeem_eval", outsiderLink);
        String qr = (String) values.get("qrcode");
        // The rich text keeps its HTML and puts in the QR code as an image whose src is the data
        // URI.
        assertEquals("<p>王五，请打开 " + outsiderLink + "</p><img src=\"" + qr + "\"/>", email.get("messageContent"));
        // The QR image must encode exactly the same link as the url value.
        assertEquals(outsiderLink, decode(qr));
        assertEquals(Collections.singletonList(taskId), email.get("busObjId"));

        Map<String, Object> sms = sent.get("sms");
        assertEquals("13800000001", sms.get("receiverPhone"));
        assertEquals("短信 2024 年度测评", sms.get("messageTitle"));
        // Inside evaluators reached by SMS get the mobile form id and SYSTEM_IN.
        assertEquals("张三 " + FileStore.baseUrl() + "/index.html?formId=soeem_evalonlinepc_mobile&" + ids + zhang
                + "&evalBodyId=77&evaluatorType=SYSTEM_IN", sms.get("messageContent"));

        Map<String, Object> sys = sent.get("sysnotice");
        assertEquals(501L, sys.get("systemId"));
        assertEquals("通知 2024 年度测评", sys.get("messageTitle"));
        assertEquals("李四，请参与 领导力", sys.get("messageContent"));
        // The system notice carries its link in contentUrl, using the PC form id rather than the
        // mobile one.
        assertEquals(FileStore.baseUrl() + "/index.html?formId=soeem_evalonlinepc&" + ids + li
                + "&evalBodyId=77&evaluatorType=SYSTEM_IN", sys.get("contentUrl"));
    }

    @Test
    void templateSendPutsTheMatchedTemplateTextsOnEveryRow() {
        // A second enabled scene-1 template, under org 2 and with only channel 2; the assertion
        // below expects the org-1 template to be matched instead.
        save("soebs_msgtemplate", "usescene", 1L, "enable", "1", "createorg", 2L, "sendchannel", "2");
        DynamicObject template = new HRBaseServiceHelper("soebs_msgtemplate").generateEmptyDynamicObject();
        template.set("usescene", 1L);
        template.set("enable", "1");
        template.set("createorg", 1L);
        // Channel 2 plus the number of the dynamic entry below; each listed channel yields its own
        // message per content row.
        template.set("sendchannel", "2,app");
        template.set("themesys", "通知 ${任务名称}·${测评内容}");
        template.set("systemplate", "${评价人}：${测评内容}");
        // Dynamic channel entry with number app and type mobileApp, carrying its own title and
        // body texts.
        DynamicObject app = template.getDynamicObjectCollection("dyentryentity").addNew();
        app.set("dysendnum", "app");
        app.set("dysendtype", "mobileApp");
        app.set("dytheme", "App ${测评内容}");
        app.set("dytemplate", "${评价人}");
        new HRBaseServiceHelper("soebs_msgtemplate").save(new DynamicObject[]{template});
        DynamicObject task = newTask("1");
        addContent(task, "领导力", "0", "");
        addContent(task, "执行力", "0", "");
        long taskId = saveTask(task);

        // Both the disabled seed template and the org-2 template must be passed over.
        Long templateId = service.mateMsgTemp(EvalMsgOpEnum.BEGIN);
        assertEquals(template.getLong("id"), templateId);
        // Sends only to the user-linked employee, across both content rows of the task, using the
        // matched template's texts rather than the rows' texts.
        Map<String, Object> answer = new EvalTaskDomainService().sendMsgByEvaluators(Collections.singletonList(taskId),
                templateId, Collections.emptySet(), Collections.singleton(li), null, true);

        assertEquals("true", answer.get("success"));
        List<Map<String, Object>> sent = EvalMsgTempService.outbox();
        // Two content rows times two channels gives four messages, all to system user 501.
        assertEquals(4, sent.size());
        assertTrue(sent.stream().allMatch(m -> Long.valueOf(501L).equals(m.get("systemId"))));
        assertEquals(new HashSet<>(Arrays.asList("通知 2024 年度测评·领导力|李四：领导力", "通知 2024 年度测评·执行力|李四：执行力",
                        "App 领导力|李四", "App 执行力|李四")),
                sent.stream().map(m -> m.get("messageTitle") + "|" + m.get("messageContent")).collect(Collectors.toSet()));
        // Half of them come from the app entry and carry its channel type.
        assertEquals(2, sent.stream().filter(m -> "mobileApp".equals(m.get("channelType"))).count());
    }

    @Test
    void sceneFieldsComeBackAsFieldTitleMaps() {
        // Called through the interface, so both overloads must be exposed there.
        IEvalMsgSendDomainService fields = service;
        Map<String, String> begin = fields.constructSceneFieldMap(1L);
        assertEquals(6, begin.size());
        assertEquals("任务名称", begin.get("taskname"));
        assertEquals("邮件主题", begin.get("emailtheme"));

        // The grouped form keys each scene's map by the scene id as a string.
        Map<String, Map<String, String>> grouped = fields.constructSceneFieldMap(Arrays.asList(1L, 2L));
        assertEquals(begin, grouped.get("1"));
        assertEquals(Collections.singletonMap("pername", "评价人"), grouped.get("2"));
    }

    @Test
    void sendchannelChoosesTheChannels() {
        DynamicObject task = newTask("1");
        // Spaces and an empty trailing item are tolerated; this selects only SMS and the custom wx
        // channel.
        addContent(task, "领导力", "1", " 1, wx ,");
        long taskId = saveTask(task);

        Map<String, Object> result = service.send(Collections.singletonList(taskId), EvalMsgOpEnum.BEGIN);

        // Only the phone-only employee is reached, once per channel: the outsider has no e-mail
        // channel selected and the user-linked employee has no phone.
        assertEquals(2, result.get("totalCount"));
        Map<String, Map<String, Object>> sent = byChannel();
        assertEquals(new HashSet<>(Arrays.asList("sms", "wx")), sent.keySet());
        assertEquals("shortMsg", sent.get("wx").get("channelType"));
        assertEquals("13800000001", sent.get("wx").get("receiverPhone"));
        // The custom channel takes its title from the row's contmsg entry with the same number.
        assertEquals("微信 2024 年度测评", sent.get("wx").get("messageTitle"));
    }

    @Test
    void noticeSettingsDecideWhetherToSend() {
        // Notices on, system notice channel only.
        DynamicObject on = newTask("1");
        addContent(on, "领导力", "1", "2");
        long onId = saveTask(on);
        // Notices off on the row.
        DynamicObject off = newTask("1");
        addContent(off, "领导力", "0", "0,1,2");
        long offId = saveTask(off);
        // realorcryptonym 2 instead of 1; even with notices on, BEGIN sends nothing for it.
        DynamicObject anonymous = newTask("2");
        addContent(anonymous, "领导力", "1", "0,1,2");
        long anonymousId = saveTask(anonymous);

        assertTrue(service.isNeedSendMsg(Collections.singletonList(onId), EvalMsgOpEnum.BEGIN));
        assertFalse(service.isNeedSendMsg(Collections.singletonList(offId), EvalMsgOpEnum.BEGIN));
        // The notice flag gates BEGIN only; SUSPEND is sent even with it off.
        assertTrue(service.isNeedSendMsg(Collections.singletonList(offId), EvalMsgOpEnum.SUSPEND));
        assertFalse(service.isNeedSendMsg(Collections.singletonList(anonymousId), EvalMsgOpEnum.BEGIN));

        // When no listed task needs a message, send returns null and puts nothing in the outbox.
        assertNull(service.send(Arrays.asList(offId, anonymousId), EvalMsgOpEnum.BEGIN));
        assertTrue(EvalMsgTempService.outbox().isEmpty());

        // Channel 2 reaches only the user-linked employee, and the scene-2 message has no link, so
        // no contentUrl.
        service.send(Collections.singletonList(onId), EvalMsgOpEnum.SUSPEND);
        List<Map<String, Object>> sent = EvalMsgTempService.outbox();
        assertEquals(1, sent.size());
        assertFalse(sent.get(0).containsKey("contentUrl"));
    }

    /**
     * realName is stored as realorcryptonym: 1 sends and 2 does not, as
     * noticeSettingsDecideWhetherToSend checks.
     */
    private DynamicObject newTask(String realName) {
        DynamicObject task = new HRBaseServiceHelper("soeem_evaltask").generateEmptyDynamicObject();
        task.set("name", "2024 年度测评");
        task.set("realorcryptonym", realName);
        return task;
    }

    /** A content row with the row texts, an outside evaluator 王五 (e-mail only) and 张三, 李四 in body 77. */
    private DynamicObject addContent(DynamicObject task, String name, String notice, String channels) {
        DynamicObject content = task.getDynamicObjectCollection("contententryentity").addNew();
        content.set("contentname", name);
        content.set("specificevaluator", "10");
        // notice is the evalnoticemsg flag (1 on, 0 off) and channels the comma-separated
        // sendchannel list.
        content.set("evalnoticemsg", notice);
        content.set("sendchannel", channels);
        // Points at the disabled template, so the texts set below are the ones sent.
        content.set("msgtemplate", sceneTemplateId);
        content.set("emailtheme", "${任务名称}：请参与${测评内容}");
        content.set("emailrichtext_tag", "<p>${评价人}，请打开 ${测评链接}</p>${二维码}");
        content.set("themesms", "短信 ${任务名称}");
        content.set("smstemplate", "${评价人} ${测评链接}");
        content.set("themesys", "通知 ${任务名称}");
        content.set("systemplate", "${评价人}，请参与 ${测评内容}");
        // Dynamic channel entry, selected when wx appears in the channel list.
        DynamicObject wx = content.getDynamicObjectCollection("contmsg").addNew();
        wx.set("dysendnum", "wx");
        wx.set("dytheme", "微信 ${任务名称}");
        wx.set("dytemplate", "${评价人}");
        DynamicObject outsider = content.getDynamicObjectCollection("realoutsidersubentry").addNew();
        outsider.set("evaloroutname", "王五");
        outsider.set("evaloroutemail", "wang@example.com");
        DynamicObject group = content.getDynamicObjectCollection("evaluatorrealsubentry").addNew();
        group.set("evalbody", 77L);
        // The body group refers to the outsider row by its id as a string.
        group.set("outevaluator_tag", outsider.getString("id"));
        // Both employees are inside evaluators of body 77.
        group.getDynamicObjectCollection("inevaluator").addNew().set("fbasedataid", zhang);
        group.getDynamicObjectCollection("inevaluator").addNew().set("fbasedataid", li);
        return content;
    }

    /**
     * Returns the id that the save set on the task object.
     */
    private static long saveTask(DynamicObject task) {
        new HRBaseServiceHelper("soeem_evaltask").save(new DynamicObject[]{task});
        return task.getLong("id");
    }

    /**
     * values alternate field name and value; an odd count throws ArrayIndexOutOfBoundsException
     * when the last name has no value.
     */
    private static DynamicObject save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject object = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        helper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Keys outbox messages by channel number; a later message on the same channel replaces an
     * earlier one, so tests compare the map's size with the expected count.
     */
    private static Map<String, Map<String, Object>> byChannel() {
        Map<String, Map<String, Object>> sent = new HashMap<>();
        for (Map<String, Object> message : EvalMsgTempService.outbox()) {
            sent.put((String) message.get("channelNumber"), message);
        }
        return sent;
    }

    /**
     * Only the prefix's length is used, so the input must begin with the PNG data-URI prefix; the
     * decoded PNG is binarized and read as a QR code, and an image without one makes decode throw.
     */
    private static String decode(String dataUri) throws Exception {
        byte[] png = Base64.getDecoder().decode(dataUri.substring("data:image/png;base64,".length()));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))))
                .getText();
    }
}
