// Stand-in for the sibling app's HR permission service (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.application.external;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class BesHRMPService {

    public Pair<Boolean, String> checkHavePermOrg(String formId, String appId, Long orgId, String permItemId) {
        throw new UnsupportedOperationException("BesHRMPService.checkHavePermOrg");
    }

    public Map<Long, Boolean> getDataPermResult(List<Long> ids, String appId, String entityNumber) {
        throw new UnsupportedOperationException("BesHRMPService.getDataPermResult");
    }
}
