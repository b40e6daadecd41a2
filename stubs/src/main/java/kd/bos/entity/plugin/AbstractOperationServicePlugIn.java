// Stand-in for the platform's operation plug-in base (stubs/ replaces the host platform): the metadata names the
// plug-ins of each operation, and OperationServiceHelper runs them.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
