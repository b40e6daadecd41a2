/*
 * Fills the entry grids of an indicator-settings popup, applies batch edits to them, and copies
 * the user's edits back into the parent form's indicator and option grids. Five grids are handled:
 * open single select, open multi select, open answer, score number and score select. Each has a
 * create method that clears the grid and refills it from indicator objects, taking option lists
 * from a map keyed by indicator id. Change handlers call the sync methods, which find the changed
 * row's indicator id, locate the matching parent rows, write the new value and refresh the parent.
 * The batch methods apply the values returned by a closed dialog to every selected row, where "1"
 * means true and "2" false.
 */
package kd.sihc.soeem.business.domain.setindicator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;

public class SetIndicatorHelper {

	/**
	 * Score number field keys that batchSettingScoreNumber sends to setNumberField. A returned key
	 * outside this list, other than "isrequiredsn", is ignored there.
	 */
	private static List<String> NUMBER_INDICATOR_LIST = Arrays.asList("maximum", "minimum", "defaultmum", "needresscorehigh", "needresscorebelow", "weight");

	// 获取下拉框中“选择”的多语言文本
	private static String getSelectField() {
		// Localized placeholder text. When a row's reason-option text equals it, the batch and
		// setReasonRequired paths treat the reason-required flag as not applicable.
		return ResManager.loadKDString("选择","SetIndicatorHelper_0","sihc-soeem-business",new Object[0]);
	}

	// 填充开放式单选问题弹窗的表格
	public static void createOpenDesignSelectEntryEntity(IFormView view, List<DynamicObject> dyList,
			Map<Long, List<DynamicObject>> optionMap, boolean isViewStatus) {
		// On empty input the method returns before the delete below, so the grid's existing rows
		// are kept.
		if (view == null || dyList == null || dyList.size() == 0) {
			return;
		}
		IDataModel model = view.getModel();
		// The grid is cleared and then rows are created in one batch, so grid row i always lines
		// up with dyList index i in the loop.
		model.deleteEntryData("openselectentryentity");
		model.batchCreateNewEntryRow("openselectentryentity", dyList.size());
		for (int i = 0; i < dyList.size(); i++) {
			DynamicObject indicatorObj = dyList.get(i);
			model.setValue("indicator", indicatorObj.getLong("id"), i);
			model.setValue("indicatorname", indicatorObj.getString("indicatorname"), i);
			model.setValue("isrequired", indicatorObj.getBoolean("isrequired"), i);
			model.setValue("pclayout", indicatorObj.getString("pclayout"), i);
			model.setValue("moblayout", indicatorObj.getString("moblayout"), i);
			// Gets the names of this indicator's options flagged isneedresopt, joined by ";". For
			// example, options A (flagged), B and C (flagged) give "A;C". A null or empty result
			// means no option needs a reason.
			String showNeedReasonOption = showNeedReasonOption(indicatorObj.getLong("id"), optionMap);
			if (HRStringUtils.isNotEmpty(showNeedReasonOption)) {
				model.setValue("needreasonoption", showNeedReasonOption, i);
			} else {
				// With no reason-requiring option, the row's reason-required checkbox is locked.
				// In view status the option text is also cleared explicitly.
				view.setEnable(Boolean.FALSE, i, "isresrequired");
				if (isViewStatus) {
					model.setValue("needreasonoption", null, i);
				}
			}
			// The stored flag is still copied after the checkbox may have been locked, so a saved
			// true value stays visible on a locked row.
			model.setValue("isresrequired", indicatorObj.getBoolean("isresrequired"), i);
		}
	}


	// 填充开放式多选问题弹窗的表格
	public static void createOpenDesignMultipleSelectEntryEntity(IFormView view, List<DynamicObject> dyList,
			Map<Long, List<DynamicObject>> optionMap, boolean isViewStatus) {
		if (view == null || dyList == null || dyList.size() == 0) {
			return;
		}
		IDataModel model = view.getModel();
		model.deleteEntryData("openmultientryentity");
		model.batchCreateNewEntryRow("openmultientryentity", dyList.size());
		for (int i = 0; i < dyList.size(); i++) {
			DynamicObject indicatorObj = dyList.get(i);
			model.setValue("indicatorom", indicatorObj.getLong("id"), i);
			model.setValue("indicatornameom", indicatorObj.getString("indicatorname"), i);
			model.setValue("isrequiredom", indicatorObj.getBoolean("isrequired"), i);
			model.setValue("pclayoutom", indicatorObj.getString("pclayout"), i);
			model.setValue("moblayoutom", indicatorObj.getString("moblayout"), i);
			// Same rule as the single select grid, using the om-suffixed fields and the
			// isresrequiredoa checkbox.
			String showNeedReasonOption = showNeedReasonOption(indicatorObj.getLong("id"), optionMap);
			if (HRStringUtils.isNotEmpty(showNeedReasonOption)) {
				model.setValue("needreasonoptionom", showNeedReasonOption, i);
			} else {
				view.setEnable(Boolean.FALSE, i, "isresrequiredoa");
				if (isViewStatus) {
					model.setValue("needreasonoptionom", null, i);
				}
			}
			model.setValue("isresrequiredoa", indicatorObj.getBoolean("isresrequired"), i);
		}
	}

	// 根据问题id判断是否要说明理由选项
	private static String showNeedReasonOption(long indicatorId, Map<Long, List<DynamicObject>> optionMap) {
		// An id of 0 counts as no indicator. A missing or empty map gives null for every row,
		// which locks every reason checkbox in the callers.
		if (indicatorId == 0 || optionMap == null || optionMap.size() == 0) {
			return null;
		}
		List<DynamicObject> list = optionMap.get(indicatorId);
		if (list == null || list.size() == 0) {
			return null;
		}
		// Names keep the map list's order. When no option is flagged the join gives an empty
		// string instead of null; callers treat both alike through isNotEmpty.
		return list.stream()
				.filter(option -> option.getBoolean("isneedresopt"))
				.map(option -> option.getString("optname"))
				.collect(Collectors.joining(";"));
	}

	// 填充开放式主观问题弹窗的表格
	public static void createOpenDesignAnswerEntryEntity(IFormView view, List<DynamicObject> dyList) {
		if (view == null || dyList == null || dyList.size() == 0) {
			return;
		}
		IDataModel model = view.getModel();
		// The open answer grid only holds id, name and required flag, so this grid has no option
		// or reason handling.
		model.deleteEntryData("openanswerentryentity");
		model.batchCreateNewEntryRow("openanswerentryentity", dyList.size());
		for (int i = 0; i < dyList.size(); i++) {
			DynamicObject indicatorObj = dyList.get(i);
			model.setValue("indicatoroa", indicatorObj.getLong("id"), i);
			model.setValue("indicatornameoa", indicatorObj.getString("indicatorname"), i);
			model.setValue("isrequiredoa", indicatorObj.getBoolean("isrequired"), i);
		}
	}

	// 填充评分数字弹窗的表格
	public static void createScoreNumberEntryEntity(IFormView view, List<DynamicObject> dyList) {
		if (view == null || dyList == null || dyList.size() == 0) {
			return;
		}
		IDataModel model = view.getModel();
		model.deleteEntryData("scorenumberentryentity");
		model.batchCreateNewEntryRow("scorenumberentryentity", dyList.size());
		for (int i = 0; i < dyList.size(); i++) {
			DynamicObject indicatorObj = dyList.get(i);
			model.setValue("indicatorsn", indicatorObj.getLong("id"), i);
			model.setValue("indicatornamesn", indicatorObj.getString("indicatorname"), i);
			model.setValue("isrequiredsn", indicatorObj.getBoolean("isrequired"), i);
			model.setValue("weight", indicatorObj.getBigDecimal("weight"), i);
			model.setValue("maximum", indicatorObj.getBigDecimal("maximum"), i);
			model.setValue("minimum", indicatorObj.getBigDecimal("minimum"), i);
			model.setValue("defaultmum", indicatorObj.getBigDecimal("defaultmum"), i);
			model.setValue("needresscorebelow", indicatorObj.getBigDecimal("needresscorebelow"), i);
			model.setValue("needresscorehigh", indicatorObj.getBigDecimal("needresscorehigh"), i);
			// The flag is written before the lock check below, so a stored value is kept even on a
			// row whose checkbox ends up disabled.
			model.setValue("isresrequiredsn", indicatorObj.getBoolean("isresrequired"), i);
			// 如果低于多少或高于多少都还没填的话，则这里不允许勾选“需填写说明理由（出现条件：低于该分“或”高于该分”不等于空）
			if (null == indicatorObj.getBigDecimal("needresscorebelow")
					&& null == indicatorObj.getBigDecimal("needresscorehigh")) {
				view.setEnable(Boolean.FALSE, i, "isresrequiredsn");
			}
		}
	}

	// 填充评分单选弹窗的表格
	public static void createScoreSelectEntryEntity(IFormView view, List<DynamicObject> dyList, Map<Long, List<DynamicObject>> optionMap, boolean isViewStatus) {
		if (view == null || dyList == null || dyList.size() == 0) {
			return;
		}
		IDataModel model = view.getModel();
		model.deleteEntryData("scoreselectentryentity");
		model.batchCreateNewEntryRow("scoreselectentryentity", dyList.size());
		for (int i = 0; i < dyList.size(); i++) {
			DynamicObject indicatorObj = dyList.get(i);
			model.setValue("indicatorss", indicatorObj.getLong("id"), i);
			model.setValue("indicatornamess", indicatorObj.getString("indicatorname"), i);
			model.setValue("isrequiredss", indicatorObj.getBoolean("isrequired"), i);
			model.setValue("weightss", indicatorObj.getBigDecimal("weight"), i);
			model.setValue("pclayoutss", indicatorObj.getString("pclayout"), i);
			model.setValue("moblayoutss", indicatorObj.getString("moblayout"), i);
			// Unlike the open grids, the reason flag is written before the option check. A locked
			// row may therefore still show its stored value.
			model.setValue("isresrequiredss", indicatorObj.getBoolean("isresrequired"), i);
			String showNeedReasonOption = showNeedReasonOption(indicatorObj.getLong("id"), optionMap);
			if (HRStringUtils.isNotEmpty(showNeedReasonOption)) {
				model.setValue("needreasonoptionss", showNeedReasonOption, i);
			} else {
				// 为空时不允许勾选
				view.setEnable(Boolean.FALSE, i, "isresrequiredss");
				if (isViewStatus) {
					model.setValue("needreasonoptionss", null, i);
				}
			}
			// Fills option0..option19 and score0..score19 of this same row from the indicator's
			// options.
			setOptionsValue(model, indicatorObj.getLong("id"), optionMap, i);
		}
	}

	// 将问题的选项名称和分数填充到表格行中（最多20个选项）
	private static void setOptionsValue(IDataModel model, long indicatorId, Map<Long, List<DynamicObject>> optionMap, int rowIndex) {
		if (model == null || indicatorId == 0 || optionMap == null || optionMap.size() == 0) {
			return;
		}
		List<DynamicObject> optionList = optionMap.get(indicatorId);
		if (optionList == null || optionList.size() == 0) {
			return;
		}
		// Only the first 20 options are written. For example, 23 options fill option0 through
		// option19 and the last three are skipped.
		for (int i = 0; i < optionList.size(); i++) {
			if (i >= 20) {
				return;
			}
			DynamicObject option = optionList.get(i);
			model.setValue("option" + i, option.getString("optname"), rowIndex);
			// A null score writes only the name and leaves that row's scoreN value as it was.
			if (option.get("optscore") != null) {
				model.setValue("score" + i, option.getBigDecimal("optscore"), rowIndex);
			}
		}
	}

	// 根据表的标识，返回对应的问题id的字段
	public static String setIndicatorIdByEntity(String entity) {
		// Maps a grid key to the field holding the indicator id in that grid. Any other key
		// returns null, which getIndicatorId reports as nothing to sync.
		String fieldKey = null;
		switch (entity) {
			case "openselectentryentity":
				fieldKey = "indicator";
				break;
			case "openmultientryentity":
				fieldKey = "indicatorom";
				break;
			case "openanswerentryentity":
				fieldKey = "indicatoroa";
				break;
			case "scorenumberentryentity":
				fieldKey = "indicatorsn";
				break;
			case "scoreselectentryentity":
				fieldKey = "indicatorss";
				break;
			default:
				break;
		}
		return fieldKey;
	}

	// 根据表的标识，返回对应的选项
	public static String getOptionByEntity(String entity) {
		// Only the three grids with reason options have a mapping. The open answer and score
		// number grids return null.
		String fieldKey = null;
		switch (entity) {
			case "openselectentryentity":
				fieldKey = "needreasonoption";
				break;
			case "openmultientryentity":
				fieldKey = "needreasonoptionom";
				break;
			case "scoreselectentryentity":
				fieldKey = "needreasonoptionss";
				break;
			default:
				break;
		}
		return fieldKey;
	}

	/**
	 *
	 * 将改变的值，同步给复用该功能界面的问题库
	 *
	 * @param view      功能界面弹窗的界面
	 * @param field     表中的字段名称
	 * @param changeData     实体变更对象
	 */
	public static void syncIndicatorToParent(IFormView view, String field, ChangeData changeData) {
		// The id comes from the changed row. Null means the change came from a grid outside the
		// five known ones.
		Long indicatorId = getIndicatorId(view, changeData);
		if (indicatorId == null) {
			return;
		}
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		Object newValue = changeData.getNewValue();
		// Parent indicator rows are matched on their own "id", while the option rows in the later
		// methods are matched on "indicator".
		DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("indicatorentryentity");
		for (DynamicObject dy : entryEntity) {
			long entityId = dy.getLong("id");
			if (indicatorId.longValue() == entityId) {
				// The field name is used unchanged on the parent row, so callers must pass a key
				// that exists in the parent grid.
				dy.set(field, newValue);
				parentView.updateView("indicatorentryentity");
				// updateView refreshes the parent grid. sendFormAction then sends the parent's
				// queued UI actions through this popup's response.
				view.sendFormAction(parentView);
				// Only the first parent row with this id is updated.
				break;
			}
		}
	}

	/**
	 * 根据变更对象，返回 问题id值
	 *
	 * @param view
	 * @param changeData
	 * @return
	 */
	private static Long getIndicatorId(IFormView view, ChangeData changeData) {
		int rowIndex = changeData.getRowIndex();
		// The changed data entity's type name is the grid key, so it serves both to read the row
		// and to pick the id field.
		String entity = changeData.getDataEntity().getDataEntityType().getName();
		DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entity, rowIndex);
		String indicatorField = setIndicatorIdByEntity(entity);
		if (HRStringUtils.isEmpty(indicatorField)) {
			return null;
		}
		return entryRowEntity.getLong(indicatorField);
	}

	/**
	 *
	 * 根据变更对象，返回 选项值
	 *
	 * @param view
	 * @param changeData
	 * @return
     */
	private static String getOptions(IFormView view, ChangeData changeData) {
		int rowIndex = changeData.getRowIndex();
		String entity = changeData.getDataEntity().getDataEntityType().getName();
		DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entity, rowIndex);
		String optionField = getOptionByEntity(entity);
		if (HRStringUtils.isEmpty(optionField)) {
			return null;
		}
		return entryRowEntity.getString(optionField);
	}

	/**
	 * 获取当前填改的选项名
	 *
	 * @param view         功能界面弹窗的界面
	 * @param changeData   实体变更对象
	 * @param field  本次改填的选项编码
	 *
	 * @return
     */
	private static String getOptionName(IFormView view, ChangeData changeData, String field) {
		// The field is a column of the changed popup row, for example "option3". Its text is the
		// option name; nothing is read from the parent here.
		int rowIndex = changeData.getRowIndex();
		String entity = changeData.getDataEntity().getDataEntityType().getName();
		DynamicObject entryRowEntity = view.getModel().getEntryRowEntity(entity, rowIndex);
		return entryRowEntity.getString(field);
	}

	/**
	 * 将说明理由选项填改的值同步到父界面
	 *
	 * @param view       功能界面弹窗的界面
	 * @param field      父界面选项表中的字段名称
	 * @param changeData 实体变更对象
	 */
	public static void syncOptionToParent(IFormView view, String field, ChangeData changeData) {
		Long indicatorId = getIndicatorId(view, changeData);
		if (indicatorId == null) {
			return;
		}
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		// The new value is the ";"-joined list of option names chosen in the popup, for example
		// "A;C".
		String newValue = (String)changeData.getNewValue();
		if (newValue == null) {
			return;
		}
		String[] optionArray = newValue.split(";");
		// Splitting a value made only of ";" gives an empty array, so nothing is synced in that
		// case.
		if (optionArray.length == 0) {
			return;
		}
		DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("optentryentity");
		for (DynamicObject dy : entryEntity) {
			long entityId = dy.getLong("indicator");
			if (indicatorId.longValue() == entityId) {
				String optName = dy.getString("optname");
				// Every option row of the indicator is rewritten. For example, with "A;C" and
				// parent options A, B and C, A and C become true and B becomes false, so options
				// deselected in the popup are cleared.
				if (Arrays.asList(optionArray).contains(optName)) {
					dy.set(field, Boolean.TRUE);
				} else {
					dy.set(field, Boolean.FALSE);
				}
			}
		}
		// The parent is refreshed once after all option rows are written.
		parentView.updateView("optentryentity");
		view.sendFormAction(parentView);
	}

	/**
	 * 将 说明理由必填 填改的值同步到父界面的选项
	 *
	 * @param view         功能界面弹窗的界面
	 * @param field        父界面选项表中的字段名称
	 * @param changeData   实体变更对象
     */
	public static void syncOptionIsRequiredToParent(IFormView view, String field, ChangeData changeData) {
		Long indicatorId = getIndicatorId(view, changeData);
		if (indicatorId == null) {
			return;
		}
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		// Reads the reason-option text from the same changed row. Empty text leaves the parent
		// untouched.
		String options = getOptions(view, changeData);
		if(HRStringUtils.isNotEmpty(options)) {
			if (options == null) {
				return;
			}
			String[] optionArray = options.split(";");
			Object newValue = changeData.getNewValue();
			DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("optentryentity");
			for (DynamicObject dy : entryEntity) {
				long entityId = dy.getLong("indicator");
				if (indicatorId.longValue() == entityId) {
					String optName = dy.getString("optname");
					// Options in the reason list get the new checkbox value. All others are forced
					// to false, so the flag never stays set on an option outside the list.
					if (Arrays.asList(optionArray).contains(optName)) {
						dy.set(field, newValue);
					} else {
						dy.set(field, Boolean.FALSE);
					}
				}
			}
			parentView.updateView("optentryentity");
			view.sendFormAction(parentView);
		}
	}

	/**
	 *
	 * 将评分单选，编辑的选项分数，同步到父界面
	 *
	 * @param view         功能界面弹窗的界面
	 * @param field        父界面选项表中要修改的字段
	 * @param changeData   实体变更对象
	 * @param name         功能界面本次填改的字段，将其中的score替换为option，得到对应的选项名字段
     */
	public static void syncOptionScoreToParent(IFormView view, String field ,ChangeData changeData,String name) {
		Long indicatorId = getIndicatorId(view, changeData);
		if (indicatorId == null) {
			return;
		}
		IFormView parentView = view.getParentView();
		if (parentView == null) {
			return;
		}
		// Maps the changed score column to its option name column, for example "score4" to
		// "option4". That column's text in the same row is the name matched in the parent.
		String option = name.replace("score", "option");
		if(HRStringUtils.isEmpty(option)){
			return;
		}
		String optionName = getOptionName(view, changeData, option);
		if(HRStringUtils.isEmpty(optionName)){
			return;
		}
		Object newValue = changeData.getNewValue();
		DynamicObjectCollection dycol = parentView.getModel().getEntryEntity("optentryentity");
		for (DynamicObject dy : dycol) {
			long entityId = dy.getLong("indicator");
			if (indicatorId.longValue() == entityId) {
				String optName = dy.getString("optname");
				// The match is by option name within the indicator, so two options with the same
				// name both receive the new score.
				if (HRStringUtils.equals(optionName,optName)) {
					dy.set(field, newValue);
				}
			}
		}
		parentView.updateView("optentryentity");
		view.sendFormAction(parentView);
	}


	/**
	 *  开放式-单选问题下拉表的  批量设置
	 *
	 * @param view               功能界面弹窗的界面
	 * @param closedCallBackEvent 关闭界面事件
	 * @param entity             问题下拉表的标识
	 */
	@SuppressWarnings("unchecked")
	public static void batchSettingOpenSelect(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entity) {
		// The dialog returns generic keys ("isrequired", "pclayout", "moblayout", "isresrequired")
		// with string values. They are mapped here to this grid's field names.
		Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
		if (returnData == null) {
			return;
		}
		EntryGrid entryGrid = view.getControl(entity);
		// Only the selected grid rows change. With no selection the dialog's values are discarded.
		int[] selectRows = entryGrid.getSelectRows();
		if (selectRows == null || selectRows.length == 0) {
			return;
		}
		for (int row : selectRows) {
			DynamicObject rowEntity = view.getModel().getEntryRowEntity(entity, row);
			for (Map.Entry<String, String> entry : returnData.entrySet()) {
				if (HRStringUtils.equals("isrequired", entry.getKey())) {
					setBooleanField(view, row, entry, "isrequired");
				} else if (HRStringUtils.equals("pclayout", entry.getKey())) {
					setPCLayOutField(view, row, entry, "pclayout");
				} else if (HRStringUtils.equals("moblayout", entry.getKey())) {
					setMobLayOutField(view, row, entry, "moblayout");
				} else if (HRStringUtils.equals("isresrequired", entry.getKey())) {
					String option = rowEntity.getString("needreasonoption");
					// Only a row whose reason-option text equals the placeholder is skipped. Any
					// other text, including empty, has the flag applied.
					if (!HRStringUtils.equals(getSelectField(), option)) {
						setBooleanField(view, row, entry, "isresrequired");
					}
				}
			}
		}
	}

	/**
	 *  开放式-多选问题下拉表的  批量设置
	 *
	 * @param view               功能界面弹窗的界面
	 * @param closedCallBackEvent 关闭界面事件
	 * @param entity             问题下拉表的标识
	 */
	@SuppressWarnings("unchecked")
	public static void batchSettingOpenMultiSelect(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entity) {
		Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
		if (returnData == null) {
			return;
		}
		EntryGrid entryGrid = view.getControl(entity);
		int[] selectRows = entryGrid.getSelectRows();
		if (selectRows == null || selectRows.length == 0) {
			return;
		}
		for (int row : selectRows) {
			DynamicObject rowEntity = view.getModel().getEntryRowEntity(entity, row);
			for (Map.Entry<String, String> entry : returnData.entrySet()) {
				if (HRStringUtils.equals("isrequired", entry.getKey())) {
					// Same mapping as the single select grid, but to the om-suffixed fields. The
					// reason flag goes to isresrequiredoa, the checkbox the create method locks.
					setBooleanField(view, row, entry, "isrequiredom");
				} else if (HRStringUtils.equals("pclayout", entry.getKey())) {
					setPCLayOutField(view, row, entry, "pclayoutom");
				} else if (HRStringUtils.equals("moblayout", entry.getKey())) {
					setMobLayOutField(view, row, entry, "moblayoutom");
				} else if (HRStringUtils.equals("isresrequired", entry.getKey())) {
					String option = rowEntity.getString("needreasonoptionom");
					if (!HRStringUtils.equals(getSelectField(), option)) {
						setBooleanField(view, row, entry, "isresrequiredoa");
					}
				}
			}
		}
	}

	/**
	 *  开放式-主观问题下拉表的  批量设置
	 *
	 * @param view               功能界面弹窗的界面
	 * @param closedCallBackEvent 关闭界面事件
	 * @param entity             问题下拉表的标识
	 */
	@SuppressWarnings("unchecked")
	public static void batchSettingOpenAnswer(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entity) {
		Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
		if (returnData == null) {
			return;
		}
		EntryGrid entryGrid = view.getControl(entity);
		int[] selectRows = entryGrid.getSelectRows();
		if (selectRows == null || selectRows.length == 0) {
			return;
		}
		for (int row : selectRows) {
			for (Map.Entry<String, String> entry : returnData.entrySet()) {
				if (HRStringUtils.equals("isrequired", entry.getKey())) {
					// Only the required flag is applied here; any other returned key is ignored.
					setBooleanField(view, row, entry, "isrequiredoa");
				}
			}
		}
	}


	/**
	 *  批量设置是否必填
	 *
	 * @param view 功能界面弹窗的界面
	 * @param row  表格中行号
	 * @param entry  KeyValue-是否必填
	 * @param field  根据实体，返回对应的字段
	 */
	private static void setBooleanField(IFormView view, int row, Map.Entry<String, String> entry, String field) {
		String value = entry.getValue();
		// "1" sets true and "2" sets false. Any other value leaves the field unchanged.
		if (HRStringUtils.equals("1", value)) {
			view.getModel().setValue(field, Boolean.TRUE, row);
		} else if (HRStringUtils.equals("2", value)) {
			view.getModel().setValue(field, Boolean.FALSE, row);
		}
	}

	/**
	 * Copies the returned layout string into the row as-is, without checking it.
	 */
	private static void setPCLayOutField(IFormView view, int row, Map.Entry<String, String> entry, String field){
		view.getModel().setValue(field, entry.getValue(), row);
	}

	private static void setMobLayOutField(IFormView view, int row, Map.Entry<String, String> entry, String field){
		view.getModel().setValue(field, entry.getValue(), row);
	}


	/**
	 * 评分数字-问题下拉表的  批量设置 : 是否必填
	 *
	 * @param view 功能界面弹窗的界面
	 * @param row  表格中行号
	 * @param entry       KeyValue-是否必填
	 */
	private static void setScoreBooleanField(IFormView view, int row, Map.Entry<String, Object> entry) {
		Object value = entry.getValue();
		// The value arrives as an Object and is compared through toString. The entry key itself is
		// the target field, so the dialog must return this grid's field names, such as
		// "isrequiredsn".
		if (HRStringUtils.equals("1", value.toString())) {
			view.getModel().setValue(entry.getKey(), Boolean.TRUE, row);
		} else if (HRStringUtils.equals("2", value.toString())) {
			view.getModel().setValue(entry.getKey(), Boolean.FALSE, row);
		}
	}

	/**
	 * 评分数字-问题下拉表的  批量设置 : 其他填写项
	 *
	 * @param view 功能界面弹窗的界面
	 * @param row  表格中行号
	 * @param entry       KeyValue-填写项的值
	 */
	private static void setNumberField(IFormView view, int row, Map.Entry<String, Object> entry) {
		Object value = entry.getValue();
		// Writes the value under its own key; a caller that does not own the key must not route it
		// here.
		view.getModel().setValue(entry.getKey(), value, row);
		if (HRStringUtils.equals("needresscorebelow", entry.getKey()) || HRStringUtils.equals("needresscorehigh", entry.getKey())) {
			// A threshold greater than zero unlocks the reason-required checkbox. For example, 60
			// unlocks it, while 0 or a negative value leaves the lock unchanged. For other keys,
			// such as "weightss", only the value is written.
			if (((BigDecimal)value).compareTo(BigDecimal.ZERO) > 0){
				view.setEnable(Boolean.TRUE, row,  "isresrequiredsn");
			}
		}
	}

	/**
	 *  评分数字-问题下拉表的  批量设置
	 *
	 * @param view 功能界面弹窗的界面
	 * @param closedCallBackEvent 关闭界面事件
	 * @param entity 问题下拉表的标识
	 */
	@SuppressWarnings("unchecked")
	public static void batchSettingScoreNumber(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entity) {
		// Here the dialog returns Object values: numeric fields as BigDecimal and the flags as
		// "1"/"2" strings.
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		if (returnData == null) {
			return;
		}
		EntryGrid entryGrid = view.getControl(entity);
		int[] selectRows = entryGrid.getSelectRows();
		if (selectRows == null || selectRows.length == 0) {
			return;
		}
		for (int row : selectRows) {
			DynamicObject rowEntity = view.getModel().getEntryRowEntity(entity, row);
			for (Map.Entry<String, Object> entry : returnData.entrySet()) {
				if (NUMBER_INDICATOR_LIST.contains(entry.getKey())) {
					setNumberField(view, row, entry);
				} else if (HRStringUtils.equals("isrequiredsn", entry.getKey())) {
					setScoreBooleanField(view, row, entry);
				}
			}
			// The reason flag is applied after all fields of the row. This happens only when a
			// threshold is greater than zero: below 60 with high null lets "1" set true, while
			// both null or both 0 leave the flag unchanged.
			if (returnData.containsKey("isresrequiredsn")) {
				BigDecimal scoreBelow = rowEntity.getBigDecimal("needresscorebelow");
				BigDecimal scoreHigh = rowEntity.getBigDecimal("needresscorehigh");
				if ((scoreBelow != null && scoreBelow.compareTo(BigDecimal.ZERO) > 0) || (scoreHigh != null && scoreHigh.compareTo(BigDecimal.ZERO) > 0)) {
					String isRequired = (String) returnData.get("isresrequiredsn");
					if (HRStringUtils.equals("1", isRequired)) {
						view.getModel().setValue("isresrequiredsn", Boolean.TRUE, row);
					} else if (HRStringUtils.equals("2", isRequired)) {
						view.getModel().setValue("isresrequiredsn", Boolean.FALSE, row);
					}
				}
			}
		}
	}

	/**
	 *  评分单选-问题下拉表的  批量设置
	 *
	 * @param view               功能界面弹窗的界面
	 * @param closedCallBackEvent 关闭界面事件
	 * @param entity             问题下拉表的标识
	 */
	@SuppressWarnings("unchecked")
	public static void batchSettingScoreSelect(IFormView view, ClosedCallBackEvent closedCallBackEvent, String entity) {
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		if (returnData == null) {
			return;
		}
		EntryGrid entryGrid = view.getControl(entity);
		int[] selectRows = entryGrid.getSelectRows();
		if (selectRows == null || selectRows.length == 0) {
			return;
		}
		for (int row : selectRows) {
			DynamicObject rowEntity = view.getModel().getEntryRowEntity(entity, row);
			for (Map.Entry<String, Object> entry : returnData.entrySet()) {
				// weightss goes through setNumberField, and since it is not a threshold key only
				// its value is written.
				if (HRStringUtils.equals("weightss", entry.getKey())) {
					setNumberField(view, row, entry);
				} else if (HRStringUtils.equals("isrequiredss", entry.getKey())) {
					setScoreBooleanField(view, row, entry);
				} else if(HRStringUtils.equals("pclayoutss", entry.getKey())){
					// Layout values are copied as returned, under the dialog's own key.
					view.getModel().setValue(entry.getKey(), entry.getValue(), row);
				}else if(HRStringUtils.equals("moblayoutss", entry.getKey())){
					view.getModel().setValue(entry.getKey(), entry.getValue(), row);
				}else if (HRStringUtils.equals("isresrequiredss", entry.getKey())) {
					String option = rowEntity.getString("needreasonoptionss");
					// Same placeholder rule as the open grids. The "1"/"2" mapping is done inline
					// because the value is typed as Object.
					if (!HRStringUtils.equals(getSelectField(), option)) {
						String value = (String) entry.getValue();
						if (HRStringUtils.equals("1", value)) {
							view.getModel().setValue(entry.getKey(), Boolean.TRUE, row);
						} else if (HRStringUtils.equals("2", value)) {
							view.getModel().setValue(entry.getKey(), Boolean.FALSE, row);
						}
					}
				} else if (HRStringUtils.equals("optscore", entry.getKey())) {
					// The "optscore" entry carries a map from option name to score, applied across
					// the row's option columns.
					setOptionScoreField(view, row, rowEntity, entry);
				}
			}
		}
	}


	/**
	 * 当选项中出现“选择”时，说明理由必填则不可填写，清空
	 *
	 * @param returnData   需要填写的选项
	 * @param view          功能界面弹窗的界面
	 * @param index         表格行号
	 * @param entityName    说明理由必填的字段标识
	 */
	public static void setReasonRequired(String returnData, IFormView view, int index, String entityName) {
		// For the placeholder, the flag is cleared before it is locked, so a locked checkbox never
		// keeps true. Any other text unlocks the checkbox.
		if (HRStringUtils.equals(getSelectField(),returnData)) {
			view.getModel().setValue(entityName, Boolean.FALSE, index);
			view.setEnable(Boolean.FALSE, index, entityName);
		} else {
			view.setEnable(Boolean.TRUE, index, entityName);
		}
	}

	/**
	 * 数字类问题的低于/高于分数字段变更时，控制说明理由必填是否可编辑
	 * @param view
	 * @param name
	 * @param changeData
     */
	public static void setNumberReasonRequired(IFormView view, String name, ChangeData changeData) {
		// Only changes to the two threshold fields matter; other field names are ignored.
		if (HRStringUtils.equals("needresscorebelow",name) || HRStringUtils.equals("needresscorehigh",name)) {
			int rowIndex = changeData.getRowIndex();
			// Always reads the score number grid, whichever grid raised the change.
			DynamicObject entryRowEntity = view.getModel().getEntryRowEntity("scorenumberentryentity", rowIndex);
			if (entryRowEntity == null) {
				return;
			}
			BigDecimal below = entryRowEntity.getBigDecimal("needresscorebelow");
			BigDecimal high = entryRowEntity.getBigDecimal("needresscorehigh");
			// Both thresholds empty clears and locks the flag. Unlike the greater-than-zero test
			// in the batch path, a value of 0 here counts as set and unlocks the checkbox.
			if (below == null && high == null) {
				view.getModel().setValue("isresrequiredsn", Boolean.FALSE, rowIndex);
				view.setEnable(Boolean.FALSE, rowIndex, "isresrequiredsn");
			} else {
				view.setEnable(Boolean.TRUE, rowIndex, "isresrequiredsn");
			}
		}
	}

	/**
	 * 评分单选-问题下拉表的  批量设置 : 选项分数
	 *
	 * @param view     功能界面弹窗的界面
	 * @param rowIndex 表格行号
	 * @param rowEntity   下拉表选中的数据集
	 * @param entry    问题字段实体字段
	 */
	@SuppressWarnings("unchecked")
	private static void setOptionScoreField(IFormView view, int rowIndex, DynamicObject rowEntity, Map.Entry<String, Object> entry) {
		// Each name in the map is compared with all 20 option columns of the row. For example,
		// {"A": 5} writes 5 into score2 when option2 holds "A". A name with no matching column is
		// ignored, and repeated names in the row all get the score.
		Map<String, BigDecimal> valueMap = (Map<String, BigDecimal>) entry.getValue();
		for (Map.Entry<String, BigDecimal> value : valueMap.entrySet()) {
			for (int i = 0; i < 20; i++) {
				if (HRStringUtils.equals(rowEntity.getString("option" + i), value.getKey())) {
					view.getModel().setValue("score" + i, value.getValue(), rowIndex);
				}
			}
		}
	}

}
