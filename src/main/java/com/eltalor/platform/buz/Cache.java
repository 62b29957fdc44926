/*
 * Holds a single shared set of maps for business data. These are the enumeration definitions built
 * once in the constructor, long-lived field values, and temporary values and ARResponse objects.
 * getInstance creates the object on first use and returns the same one afterward. clearTemp
 * empties only the two temporary maps.
 */
package com.eltalor.platform.buz;

import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.model.EnumVo;
import com.eltalor.platform.log.CJLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存，便于数据共享 业务层的业务缓存数据等
 */
public class Cache {

	/**
	 * 枚举数据
	 */
	public Map<Integer, EnumVo> enumVoMaps = new HashMap<Integer, EnumVo>();

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static Cache catche;

	/**
	 * 用于存放关联后之类的name value
	 */
	public final Map<String, String> keyValues = new HashMap<String, String>();

	/**
	 * 用临时的数据存放，用于查询条件， ID等
	 */
	public final Map<String, String> tempKeyValues = new HashMap<String, String>();

	public final Map<String, ARResponse> tempResponse = new HashMap<String, ARResponse>();

	private Cache() {
		// Each row registers one EnumVo keyed by its funcAdd code, here 102016.
		putEnumVo("部门信息", 102016, 102017, 102018, 910005, "i_dept_name");
		putEnumVo("角色信息", 102046, 102047, 102048, 910011, "i_role_name");
		putEnumVo("员工信息", 102064, 102065, 102066, 910012, "i_user_name");
		putEnumVo("供应商", 202010, 202011, 202012, 920022, "i_company_name");
		putEnumVo("客户账号", 203001, 203002, 203003, 920013, "i_acount_name");
		putEnumVo("客户充值", 203004, 203005, 203006, 920023, "i_acount_flow_name");
		putEnumVo("客户信息", 203007, 203008, 203009, 920015, "i_client_name");
		putEnumVo("客户级别", 203010, 203011, 203012, 920016, "i_client_evel_name");
		putEnumVo("充值标准", 203022, 203023, 203024, 920023, "i_money");
		putEnumVo("折扣标准", 203025, 203026, 203027, 920024, "i_discount_name");
		putEnumVo("商品类别", 204016, 204017, 204018, 920006, "i_item_type_name");
		putEnumVo("仓库信息", 204037, 204038, 204039, 920011, "i_storage_name");
		putEnumVo("单位信息", 204040, 204041, 204042, 920012, "i_unit_name");
	}

	private void putEnumVo(String desc, int funcAdd, int funcMod, int funcQry,
			int funcEnum, String funcAddName) {
		EnumVo enumVo = new EnumVo(desc, funcAdd, funcMod, funcQry, funcEnum,
				funcAddName);
		// Keys are funcAdd codes, so two entries with the same funcAdd would leave only the later
		// one.
		enumVoMaps.put(enumVo.getFuncAdd(), enumVo);
	}

	public static Cache getInstance() {
		// Only the first call constructs the object, which fills enumVoMaps; later calls return
		// that instance.
		if (catche == null) {
			catche = new Cache();
		}
		return catche;
	}

	/**
	 * 存放一些相应字段的关联值,如选了下拉值:100
	 * 
	 * @param key
	 *            可以是fieldId
	 * @param value
	 */
	public void setValue(String key, String value) {
		keyValues.put(key, value);
	}

	/**
	 * 取出一些字段的值
	 * 
	 * @param key
	 */
	public String getValue(String key) {
		String value = keyValues.get(key);
		// A missing key reads as "", so callers cannot tell an absent key from one stored as an
		// empty string.
		return value == null ? "" : value;
	}

	public Map<String, String> getKeyValues() {
		// Returns the live map, so changes made through it show up in getValue.
		return keyValues;
	}

	/**
	 * 存放临时的keyvalue值
	 * 
	 * @param key
	 * @param value
	 */
	public void setTempValue(String key, String value) {
		tempKeyValues.put(key, value);
	}

	/**
	 * 获得临时的keyvalue值
	 * 
	 * @param key
	 */
	public String getTempValue(String key) {
		String value = tempKeyValues.get(key);
		// Same rule as getValue: absent keys yield "".
		return value == null ? "" : value;
	}

	public Map<String, String> getTempKeyValues() {
		return tempKeyValues;
	}

	public void setTempResponse(String key, ARResponse arResponse) {
		tempResponse.put(key, arResponse);
	}

	public ARResponse getTempResponse(String key) {
		// Returns null for an unknown key, unlike the string getters.
		return tempResponse.get(key);
	}

	public Map<String, ARResponse> getTempResponse() {
		return tempResponse;
	}

	/**
	 * 清除缓存，只清除临时的 其它主数据 不清除
	 */
	public void clearTemp() {
		CJLog.d(" == clear temp keyValue");
		// keyValues and enumVoMaps are left untouched, so field values and enumeration definitions
		// survive a clear.
		tempKeyValues.clear();
		CJLog.d(" == clear temp resonpse");
		tempResponse.clear();
	}
}
