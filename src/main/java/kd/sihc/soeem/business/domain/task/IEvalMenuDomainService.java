package kd.sihc.soeem.business.domain.task;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * @description 考核菜单首页列表域服务类
 */

public interface IEvalMenuDomainService {

    /**
     * 查询任务数据
     *
     * @param qFilter 过滤条件
     * @param view 表单视图
     * @return 任务集合
     */
    DynamicObjectCollection queryOriginalCollection(QFilter qFilter, IFormView view);
}
