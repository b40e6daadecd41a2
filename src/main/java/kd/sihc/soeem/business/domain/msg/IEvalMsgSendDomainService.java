/*
 * Default methods look up message-scene field definitions through the soebs IEvalMsgTempService
 * business service and turn them into field-name-to-title maps, either for one scene or grouped by
 * scene. Both methods build a QFilter on usescene and pass it as the only argument of
 * getMsgSceneFields. They log how many rows came back and then fold the rows into HashMaps. The
 * log field is the interface's constant and is shared by both methods.
 */
package kd.sihc.soeem.business.domain.msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description : 测评消息发送服务接口
 */
public interface IEvalMsgSendDomainService {

    /**
     * Interface fields are implicitly public static final, so every implementer shares this one
     * logger.
     */
    Log log = LogFactory.getLog(IEvalMsgSendDomainService.class);

    /**
     * 构造场景字段：字段标题Map
     */
    default Map<String, String>constructSceneFieldMap(Long useSceneId){
        //构造一个使用场景字段的过滤条件
        QFilter temSceneFilter = new QFilter("usescene", "=", useSceneId);

        //获取使用场景字段
        final DynamicObject[] tempVariables = (DynamicObject[])HRMServiceHelper.invokeBizService(
                "sihc",
                "soebs",
                "IEvalMsgTempService",
                "getMsgSceneFields",
                new Object[] { temSceneFilter });
        log.info("IEvalMsgSendDomainService constructSceneFieldMap1 tempVariables size：{}",tempVariables.length);

        //构造fieldname:name的map
        final Map<String, String> map = new HashMap<>(tempVariables.length);
        for(DynamicObject tempVariable:tempVariables){
            map.put(tempVariable.getString("fieldname"),tempVariable.getString("name"));
        }
        return map;
    }

    /**
     * 构造场景字段：字段标题Map
     */
    default Map<String, Map<String,String>>constructSceneFieldMap(List<Long> useSceneIds){
        //构造一个使用场景字段的过滤条件
        QFilter temSceneFilter = new QFilter("usescene", "in", useSceneIds);

        //获取使用场景字段
        final DynamicObject[] tempVariables = (DynamicObject[])HRMServiceHelper.invokeBizService(
                "sihc",
                "soebs",
                "IEvalMsgTempService",
                "getMsgSceneFields",
                new Object[] { temSceneFilter });
        log.info("IEvalMsgSendDomainService constructSceneFieldMap2 tempVariables size：{}",tempVariables.length);

        //构造usescene.id:（fieldname:name）的map
        final Map<String, Map<String, String>> scene2SceneFieldMap = new HashMap<>(16);
        for(DynamicObject tempVariable:tempVariables){
            // Rows are grouped by the usescene.id string. The first row of a scene creates its
            // inner map and later rows of that scene add to it, e.g. rows (s1,a),(s1,b),(s2,c)
            // give {s1:{a,b}, s2:{c}}.
            if(scene2SceneFieldMap.containsKey(tempVariable.getString("usescene.id"))){
                Map<String, String> map = scene2SceneFieldMap.get(tempVariable.getString("usescene.id"));
                map.put(tempVariable.getString("fieldname"),tempVariable.getString("name"));
            }else{
                Map<String, String> map = new HashMap<>(16);
                scene2SceneFieldMap.put(tempVariable.getString("usescene.id"),map);
                map.put(tempVariable.getString("fieldname"),tempVariable.getString("name"));
            }
        }
        // A scene in useSceneIds that has no field rows gets no key, so get returns null for it.
        return scene2SceneFieldMap;
    }

}
