// Stand-in for the sibling app's evaluation link builder (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.login.link;

import kd.hrmp.bes.business.domain.login.link.bo.RealEvalLinkParam;

public class EvalLinkService {

    private static final EvalLinkService INSTANCE = new EvalLinkService();

    public static EvalLinkService getInstance() {
        return INSTANCE;
    }

    public String genEvalLink(RealEvalLinkParam param) {
        throw new UnsupportedOperationException("EvalLinkService.genEvalLink");
    }
}
