// Stand-in for the sibling app's evaluation message service (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.msg;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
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
        throw new UnsupportedOperationException("IBesEvalMsgSendDomainService.constructSceneFieldValueMap");
    }

    default Map<Long, List<DynamicObject>> getPerContactInfoMap(List<String> employeeIds) {
        throw new UnsupportedOperationException("IBesEvalMsgSendDomainService.getPerContactInfoMap");
    }

    default Map<Long, Long> getPerSysIdMap(Set<Long> employeeIds) {
        throw new UnsupportedOperationException("IBesEvalMsgSendDomainService.getPerSysIdMap");
    }
}
