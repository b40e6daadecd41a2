/*
 * Checks that the service factory resolves registered service names and interface classes to one
 * shared implementation instance, and that an unregistered name fails with a message built from
 * that name.
 */
package kd.sihc.soeem.business.domain.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soeem.business.domain.msg.EvalMsgSendDomainService;
import kd.sihc.soeem.business.domain.msg.IEvalMsgSendDomainService;
import kd.sihc.soeem.business.domain.task.EvalMenuDomainServiceImpl;
import kd.sihc.soeem.business.domain.task.EvalTaskDomainService;
import kd.sihc.soeem.business.domain.task.IEvalTaskDomainService;

class SoeemServiceFactoryTest {

    @Test
    void registeredNamesAndInterfacesGiveOneInstanceOfTheImplementation() {
        Object task = SoeemServiceFactory.getService("IEvalTaskDomainService");
        assertTrue(task instanceof EvalTaskDomainService);
        // Looking up by interface class returns the very object that the name lookup returned.
        assertSame(task, SoeemServiceFactory.getService(IEvalTaskDomainService.class));
        assertTrue(SoeemServiceFactory.<Object>getService("IEvalMenuDomainService") instanceof EvalMenuDomainServiceImpl);
        Object msg = SoeemServiceFactory.getService("IEvalMsgSendDomainService");
        assertTrue(msg instanceof EvalMsgSendDomainService);
        assertSame(msg, SoeemServiceFactory.getService(IEvalMsgSendDomainService.class));
    }

    @Test
    void unregisteredNameIsRefused() {
        // The message is the requested name followed by the not-found text.
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> SoeemServiceFactory.getService("IEvalReportDomainService"));
        assertEquals("IEvalReportDomainService对应的服务实现未找到", refused.getMessage());
    }
}
