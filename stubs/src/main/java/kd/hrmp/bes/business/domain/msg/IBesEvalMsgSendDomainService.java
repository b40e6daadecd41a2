// Stand-in for the sibling app's evaluation message service (stubs/ replaces the sibling app). Its default
// methods give the values that fill a template's scene fields (keys: taskname, startdate, planenddate,
// contentname, pername, qrcode, url, emailtheme), employees' contact rows (hrpi_percontact: busemail, phone)
// and employees' system users (hrpi_employee.user), all from the stand-in store.
package kd.hrmp.bes.business.domain.msg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.enums.EvalMsgOpEnum;

public interface IBesEvalMsgSendDomainService {

    boolean isNeedSendMsg(List<Long> taskIds, EvalMsgOpEnum evalMsgOpEnum);

    Map<String, Object> send(List<Long> taskIds, EvalMsgOpEnum evalMsgOpEnum);

    Map<String, Object> send(List<Long> taskIds, EvalMsgOpEnum evalMsgOpEnum, Set<Long> realOutsiderIds,
                             Set<Long> realInnerIds, Set<Long> contIds);

    Long mateMsgTemp(EvalMsgOpEnum evalMsgOpEnum);

    Map<String, Object> send(List<Long> taskIds, Long msgTempId, EvalMsgOpEnum evalMsgOpEnum);

    Map<String, Object> send(List<Long> taskIds, Long msgTempId, EvalMsgOpEnum evalMsgOpEnum, Set<Long> realOutsiderIds,
                             Set<Long> realInnerIds, Set<Long> contIds);

    Map<String, Object> sendNoRepeat(List<Long> taskIds, Long msgTempId, EvalMsgOpEnum evalMsgOpEnum,
                                     Set<Long> realOutsiderIds, Set<Long> realInnerIds, Set<Long> contIds);

    default Map<String, Object> constructSceneFieldValueMap(DynamicObject task, DynamicObject content, String perName,
                                                           String qrCode, String url, String theme) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Date start = task.getDate("startdate");
        Date end = task.getDate("planenddate");
        Map<String, Object> values = new HashMap<>(16);
        values.put("taskname", task.getString("name"));
        values.put("startdate", start == null ? null : day.format(start));
        values.put("planenddate", end == null ? null : day.format(end));
        values.put("contentname", content.getString("contentname"));
        values.put("pername", perName);
        values.put("qrcode", qrCode);
        values.put("url", url);
        values.put("emailtheme", theme);
        return values;
    }

    default Map<Long, List<DynamicObject>> getPerContactInfoMap(List<String> employeeIds) {
        Map<Long, List<DynamicObject>> contacts = new HashMap<>(16);
        if (employeeIds == null || employeeIds.isEmpty()) {
            return contacts;
        }
        List<Long> ids = new ArrayList<>(employeeIds.size());
        for (String employeeId : employeeIds) {
            ids.add(Long.valueOf(employeeId));
        }
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_percontact").query("employee,busemail,phone",
                new QFilter("employee", "in", ids).toArray());
        for (DynamicObject row : rows) {
            contacts.computeIfAbsent(row.getLong("employee"), k -> new ArrayList<>()).add(row);
        }
        return contacts;
    }

    default Map<Long, Long> getPerSysIdMap(Set<Long> employeeIds) {
        Map<Long, Long> sysIds = new HashMap<>(16);
        if (employeeIds == null || employeeIds.isEmpty()) {
            return sysIds;
        }
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee").query("id,user",
                new QFilter("id", "in", employeeIds).toArray());
        for (DynamicObject employee : employees) {
            if (employee.getLong("user") != 0L) {
                sysIds.put(employee.getLong("id"), employee.getLong("user"));
            }
        }
        return sysIds;
    }
}
