// Stand-in for the platform's operation service (stubs/ replaces the host platform): runs the operation's
// plug-ins, named in the entity's metadata, on the same objects, then saves them; a plug-in that throws makes
// the operation fail and nothing is saved.
package kd.bos.servicehelper.operation;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.standin.DataStore;

public class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        List<String> plugins = DataStore.type(entityNumber).getOperations().getOrDefault(operationKey, Collections.emptyList());
        try {
            for (String pluginClass : plugins) {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(pluginClass)
                        .getDeclaredConstructor().newInstance();
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
            }
        } catch (Exception e) {
            LOG.error("operation " + operationKey + " of " + entityNumber + " failed", e);
            return new OperationResult(false, String.valueOf(e.getMessage()));
        }
        DataStore.save(entityNumber, dataEntities);
        return new OperationResult(true, null);
    }
}
