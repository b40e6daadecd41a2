// Stand-in for the sibling app's HR permission service (stubs/ replaces the sibling app): the current user's
// org permission from the platform's grants, and the data permission from the hrcs data rules.
package kd.hrmp.bes.business.domain.application.external;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.DataStore;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class BesHRMPService {

    /** The view permission item of the evaluation task lists. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /** Whether the current user holds the item on the form (app by number) in the org; else why not. */
    public Pair<Boolean, String> checkHavePermOrg(String formId, String appId, Long orgId, String permItemId) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), null,
                AppMetadataCache.getAppInfo(appId).getId(), formId, permItemId);
        if (orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(orgId)) {
            return Pair.of(Boolean.TRUE, "");
        }
        DynamicObject org = DataStore.loadById("bos_org", orgId);
        String msg = ResManager.loadKDString("在组织“%1$s”下无“%2$s”的“%3$s”权限，请联系管理员。", "BesHRMPService_1",
                "hrmp-bes-business", org == null ? String.valueOf(orgId) : org.getString("name"),
                EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue(),
                PermItemHelper.getPermItemNameById(permItemId));
        return Pair.of(Boolean.FALSE, msg);
    }

    /** For each id, whether the current user's data rules on the entity (app by id) let them view it. */
    @SuppressWarnings("unchecked")
    public Map<Long, Boolean> getDataPermResult(List<Long> ids, String appId, String entityNumber) {
        return (Map<Long, Boolean>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "matchDataRule", RequestContext.get().getCurrUserId(), appId, entityNumber, VIEW_PERM_ITEM,
                new QFilter("id", "in", ids).toArray(), Collections.emptyMap());
    }
}
