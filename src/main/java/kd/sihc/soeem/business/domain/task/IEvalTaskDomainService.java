package kd.sihc.soeem.business.domain.task;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description 考核任务domain接口类
 */

public interface IEvalTaskDomainService {

    /**
     * 发送消息
     *
     * @param taskIds 任务id
     * @param msgTempId 消息模版id
     * @param realOutsiderIds 外部人
     * @param realInnerIds 内部人
     * @param contIds 考核内容id
     * @param isSendMul 是否多次发送
     * @return 操作结果
     */
    Map<String, Object> sendMsgByEvaluators(List<Long> taskIds, Long msgTempId, Set<Long> realOutsiderIds, Set<Long> realInnerIds, Set<Long> contIds, boolean isSendMul);
}
