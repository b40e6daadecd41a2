// Stand-in for the sibling app's evaluation link builder (stubs/ replaces the sibling app): a link under the
// base-URL setting (FileStore.baseUrl()) to the evaluation page, carrying task, content, evaluator, body,
// evaluator type and login config as parameters.
package kd.hrmp.bes.business.domain.login.link;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.standin.FileStore;
import kd.hrmp.bes.business.domain.login.link.bo.RealEvalLinkParam;

public class EvalLinkService {

    private static final EvalLinkService INSTANCE = new EvalLinkService();

    public static EvalLinkService getInstance() {
        return INSTANCE;
    }

    public String genEvalLink(RealEvalLinkParam param) {
        String page = "1".equals(param.getOpenFormType()) ? param.getPcPage()
                : "2".equals(param.getOpenFormType()) ? param.getMobilePage() : null;
        StringBuilder link = new StringBuilder(FileStore.baseUrl()).append("/index.html?");
        append(link, "formId", page);
        append(link, "evalTaskId", param.getEvalTaskId());
        append(link, "evalContentId", param.getEvalContentId());
        if (Boolean.TRUE.equals(param.getHasEvaluator())) {
            append(link, "evaluatorId", param.getEvaluatorId());
        }
        append(link, "evalBodyId", param.getEvalBodyId());
        append(link, "evaluatorType", param.getEvaluatorType() == null ? null : param.getEvaluatorType().name());
        append(link, "loginConfig", param.getLoginConfigNumber());
        link.setLength(link.length() - 1);
        return link.toString();
    }

    private static void append(StringBuilder link, String name, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        try {
            link.append(name).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
