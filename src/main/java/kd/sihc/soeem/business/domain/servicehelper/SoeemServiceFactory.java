/*
 * Resolves service instances through the platform's TypesContainer, which hands back a singleton
 * registered under a class name.
 */
package kd.sihc.soeem.business.domain.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class SoeemServiceFactory {

    private static final Map<String, String> SERVICE_MAP = new ConcurrentHashMap<>(16);

    static {
        SERVICE_MAP.put("IEvalMenuDomainService", "kd.sihc.soeem.business.domain.task.EvalMenuDomainServiceImpl");
        SERVICE_MAP.put("IEvalTaskDomainService", "kd.sihc.soeem.business.domain.task.EvalTaskDomainService");
        SERVICE_MAP.put("IEvalMsgSendDomainService", "kd.sihc.soeem.business.domain.msg.EvalMsgSendDomainService");
    }

    /**
     * 获取指定接口/服务的实例
     *
     * @param clazz 目标接口/服务
     * @return 实例
     */
    public static <T> T getService(Class<T> clazz) {
        // The interface's class name is the registration key; the cast to T is unchecked.
        return (T) TypesContainer.getOrRegisterSingletonInstance(clazz.getName());
    }

    public static <T> T getService(String serviceName) {
        // A name with no entry in SERVICE_MAP fails at once with a localized RuntimeException
        // naming the requested service, instead of returning null.
        String className = SERVICE_MAP.get(serviceName);
        if (className == null) {
            throw new RuntimeException(
                    String.format(ResManager.loadKDString("%s对应的服务实现未找到", "SoeemServiceFactory_0", "sihc-soeem-business", new Object[0]), serviceName));
        }
        return (T) TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
