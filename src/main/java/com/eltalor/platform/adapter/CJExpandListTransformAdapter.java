/*
 * Turns ARResponse rows into the group and child data that expandable list views consume. Each
 * method first collects the distinct values of the grouping column in row order and sorts them
 * with a Chinese collator when order is non-zero. It then appends one map per group to groups and
 * one list of row maps per group to childs, at matching indexes. The separator variants run a base
 * method first, then insert a header row at child index 0 of a group and record that index in
 * mSeparatorsSet. The name field is assigned by getCJExpandDataAndSortByARResponse and read by
 * PinYinMapComparator during that call.
 */
package com.eltalor.platform.adapter;

import android.content.Context;

import com.eltalor.platform.buz.EnumerationManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.util.HanziToPinyin;
import com.eltalor.platform.util.StringUtil;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class CJExpandListTransformAdapter {
	/**
	 * 用于获取CJXXTreeView展示数据
	 * 
	 * @param response
	 *            数据（ARResponse）
	 * @param groupId
	 *            分组名称
	 * @param groups
	 *            展示的组数据
	 * @param groupFrom
	 *            组名称
	 * @param childs
	 *            展示的子项数据
	 * @param childFrom
	 *            子项名称
	 * */
	public void getCJExpandDataByARResponse(ARResponse response, String groupId, int order, List<Map<String, String>> groups, String[] groupFrom,
			List<List<Map<String, String>>> childs, String[] childFrom) {
		Map<String, String> group = new HashMap<String, String>(); // 组数据
		Map<String, String> childdata = new HashMap<String, String>(); // 子项展示数据
		String groupStr;// 分组名称
		ArrayList<String> groupsTemp = new ArrayList<String>();// 获取分组名称
		// When isFind(groupId) is false, the else branch puts every row into a single group whose
		// groupFrom fields are all empty strings.
		if (response.isFind(groupId)) {
			for (int i = 0; i < response.getRowNum(); i++) {
				response.step(i);
				// 分组
				groupStr = response.getValue(groupId);
				if (!groupsTemp.contains(groupStr)) {
					groupsTemp.add(groupStr);
				}
			}
			// order below zero sorts ascending, above zero descending, and zero keeps the
			// first-seen row order of the group values.
			if(order<0){
				PinYinComparator comparator = new PinYinComparator();
				Collections.sort(groupsTemp, comparator);
			}else if(order>0){
				PinYinComparatorDESC comparator = new PinYinComparatorDESC();
				Collections.sort(groupsTemp, comparator);
			}
			// 展示分组数据
			for (int i = 0; i < groupsTemp.size(); i++) {
				// step(-1) followed by next() scans from the first row; since every group value
				// came from some row, the scan stops on the first row holding it, and the group
				// map is filled from that row.
				response.step(-1);
				while(response.next()){
					if(groupsTemp.get(i).equals(response.getValue(groupId)))
						break;
				}
				group = new HashMap<String, String>();
				for (int j = 0; j < groupFrom.length; j++) {
					group.put(groupFrom[j], response.getValue(groupFrom[j]));
				}
				groups.add(group);
			}
			// 展示子项数据
			for (int i = 0; i < groupsTemp.size(); i++) {
				response.step(-1);
				List<Map<String, String>> child = new ArrayList<Map<String, String>>();
				while (response.next()) {
					// 判断组名称信息
					if (groupsTemp.get(i).equals(response.getValue(groupId))) {
						childdata = new HashMap<String, String>();
						for (int j = 0; j < childFrom.length; j++) {
							childdata.put(childFrom[j],
									response.getValue(childFrom[j]));
						}
						child.add(childdata);
					}
				}
				childs.add(child);
			}

		} else {
			// groupsTemp holds one entry here, so exactly one group map and one child list
			// containing every row are appended.
			groupsTemp.add(groupId);
			for (int i = 0; i < groupsTemp.size(); i++) {
				for (int j = 0; j < groupFrom.length; j++) {
						group.put(groupFrom[j], "");
				}
				groups.add(group);
			}
			for (int i = 0; i < groupsTemp.size(); i++) {
				response.step(-1);
				List<Map<String, String>> child = new ArrayList<Map<String, String>>();
				while (response.next()) {
						childdata = new HashMap<String, String>();
						for (int j = 0; j < childFrom.length; j++) {
							childdata.put(childFrom[j], response.getValue(childFrom[j]));
						}
						child.add(childdata);
				}
				childs.add(child);
			}
		}
	}

	// 添加添加分组头部
	public void getCJExpandDataByARResponse(ARResponse response, String groupId,int order, List<Map<String, String>> groups, String[] groupFrom,
			List<List<Map<String, String>>> childs, String[] childFrom,
			Map<Integer, TreeSet<Integer>> mSeparatorsSet, String[]SeparatorFrom,String[] gupiao) {
		getCJExpandDataByARResponse(response, groupId, order, groups, groupFrom, childs, childFrom);
		int groupid=0;
		int childid=0;
		// For every group, a header row built from gupiao is inserted at child index 0; gupiao[j]
		// fills SeparatorFrom[j], so gupiao must be at least as long as SeparatorFrom.
		for(int i=0;i<groups.size();i++){
			groupid=i;
			childid=0;
			List<Map<String, String>> child_temp = childs.get(i);
			setSeparatorsSet(gupiao, groupid, childid, child_temp, mSeparatorsSet,
					SeparatorFrom);
		}
}
	private void setSeparatorsSet(String[] gupiao, int groupid, int childid,
			List<Map<String, String>> child,
			Map<Integer, TreeSet<Integer>> mSeparatorsSet, String[]SeparatorFrom) {
		Map<String, String> childdata;
		childdata = new HashMap<String, String>();
		for (int j = 0; j < SeparatorFrom.length; j++) {
			childdata.put(SeparatorFrom[j], gupiao[j]);
		}
		// Inserting at childid shifts the existing rows of this group down by one position.
		child.add(childid, childdata);
		
		// 设置显示 Section
		TreeSet<Integer> s1 = new TreeSet<Integer>();
		s1.add(childid);
		// put replaces any set already stored for this groupid, so only the latest header index is
		// kept per group.
		mSeparatorsSet.put(groupid, s1);
	}
	/**
	 * 用于获取ExpandableListAdapter 展示数据，同时进行排序
	 * 
	 * @param response
	 *            数据（ARResponse）
	 * @param groupId
	 *            分组名称
	 * @param groups
	 *            展示的组数据
	 * @param groupFrom
	 *            组名称
	 * @param childs
	 *            展示的子项数据
	 * @param childFrom
	 *            子项名称
	 * */
	// 分组排序
	String name;

	public void getCJExpandDataAndSortByARResponse(Context context,
			ARResponse response, String groupId, String name, int order,
			List<Map<String, String>> groups, String[] groupFrom,
			List<List<Map<String, String>>> childs, String[] childFrom) {
		Map<String, String> group = new HashMap<String, String>();
		Map<String, String> childdata = new HashMap<String, String>();
		String groupStr;
		ArrayList<String> groupsTemp = new ArrayList<String>();
		this.name = name;
		// Unlike the method above, there is no isFind check, so groupId is read from every row as
		// it stands.
		for (int i = 0; i < response.getRowNum(); i++) {
			response.step(i);
			groupStr = response.getValue(groupId);
			if (!groupsTemp.contains(groupStr)) {
				groupsTemp.add(groupStr);
			}
		}
		if(order<0){
			PinYinComparator comparator = new PinYinComparator();
			Collections.sort(groupsTemp, comparator);
		}else if(order>0){
			PinYinComparatorDESC comparator = new PinYinComparatorDESC();
			Collections.sort(groupsTemp, comparator);
		}
		
		// goFist and the while loop leave the response on the first row whose groupId value
		// matches, which is the row the group map is filled from.
		for (int i = 0; i < groupsTemp.size(); i++) {
			response.goFist();
			while(!groupsTemp.get(i).equals(response.getValue(groupId))){
				if(!response.next()){
					break;
				}
			}
			group = new HashMap<String, String>();
			for (int j = 0; j < groupFrom.length; j++) {
				// A numeric value in the grouping column is replaced by the name found through
				// EnumerationManager; when the lookup returns no rows, the column name itself is
				// stored as the value.
				if (groupFrom[j].equals(groupId)
						&& StringUtil.isNumeric(response.getValue(groupFrom[j]))) {
					ARResponse res = EnumerationManager
							.getValueFieldResponseByID(context, response
									.getValue(groupFrom[j]), new Field(
									groupFrom[j],
									920026));
					res.goFist();
					if (res.getRowNum() > 0) {
						group.put(groupFrom[j], res.getValue("name"));
					} else {
						group.put(groupFrom[j], groupFrom[j]);
					}
				} else {
					group.put(groupFrom[j], response.getValue(groupFrom[j]));
				}
			}
			groups.add(group);
		}
		for (int i = 0; i < groupsTemp.size(); i++) {
			response.step(-1);
			List<Map<String, String>> child = new ArrayList<Map<String, String>>();
			while (response.next()) {
				if (groupsTemp.get(i).equals(response.getValue(groupId))) {

					childdata = new HashMap<String, String>();
					for (int j = 0; j < childFrom.length; j++) {
						childdata.put(childFrom[j],
								response.getValue(childFrom[j]));
					}

					// PINYIN holds the lower-cased pinyin of only the first character of the name
					// column, so an empty name value makes charAt(0) throw
					// StringIndexOutOfBoundsException.
					childdata.put("PINYIN", getpy(response.getValue(name).charAt(0) + "") + "");
					child.add(childdata);
				}
			}
			// Collections.sort is stable, so after the collator sort on name, the PINYIN sort
			// keeps the collator order among children with equal keys, for example two names
			// starting with the same character.
			PinYinMapComparator comparator = new PinYinMapComparator();
			Collections.sort(child, comparator);
			ComparatorUser com = new ComparatorUser();
			Collections.sort(child, com);
			childs.add(child);
		}

	}
	
	/**
	 *　获取分组字典数据，添加分割线
	 * */
	public void getCJExpandDataAndSortWithSeparatorsByARResponse(Context context,
			ARResponse response, String groupId, String name, int order,
			List<Map<String, String>> groups, String[] groupFrom,
			List<List<Map<String, String>>> childs, String[] childFrom,
			Map<Integer, TreeSet<Integer>> mSeparatorsSet,
			String groupfrom) {
		getCJExpandDataAndSortByARResponse(context,response, groupId, name, order, groups, groupFrom, childs, childFrom);
			
		// An empty groupfrom skips the header step entirely; otherwise the header goes into the
		// first group that has groupName as any of its values.
		if(!groupfrom.equals("")){
			String groupName = groupfrom;
			int findIndex=100;
			boolean hasgroup = false;
			for (int i = 0; i < groups.size(); i++) {
				Map<String, String> aroup = groups.get(i);
				if (aroup.containsValue(groupName)) {
					findIndex = i;
					hasgroup = true;
					break;
				}
			}
			
			List<Map<String, String>> child = new ArrayList<Map<String,String>>();
			if(!hasgroup){
				// When no group matches, a new group map keyed "groups" and an empty child list
				// are appended, which is why groupid falls back to groups.size() - 1.
				setDefGroup("groups", groups, groupName);
				childs.add(child);
			}else{
				child = childs.get(findIndex);
			}
			int groupid = hasgroup ? findIndex : groups.size() - 1;
			int childid = 0;
			// This call resolves to the String overload below, which writes a single header row
			// whose name value is "添加" followed by groupName.
			setSeparatorsSet(name, groupid, childid, child, mSeparatorsSet, groupName);
		}
		
}

	// 添加默认添加分组
	private void setDefGroup(String fieldName,List<Map<String, String>> groups,String groupName) {
		Map<String, String> group = new HashMap<String, String>();
		group.put(fieldName, groupName);
		groups.add(group);
	}
		// 添加添加分组头部
	private void setSeparatorsSet(String name,int groupid, int childid,
			List<Map<String, String>> child,
			Map<Integer, TreeSet<Integer>> mSeparatorsSet, String groupName) {
		Map<String, String> childdata;
		childdata = new HashMap<String, String>();
		childdata.put(name, "添加" + groupName);
		child.add(childid, childdata);
		// 设置显示 Section
		TreeSet<Integer> s1 = new TreeSet<Integer>();
		s1.add(childid);
		mSeparatorsSet.put(groupid, s1);
	}
	
	class ComparatorUser implements Comparator<Map<String, String>> {

		public int compare(Map<String, String> object1,
				Map<String, String> object2) {
			// Plain String ordering on the PINYIN values that getCJExpandDataAndSortByARResponse
			// stores in each child map.
			return object1.get("PINYIN").compareTo(object2.get("PINYIN"));
		}
	}

	class PinYinMapComparator implements Comparator<Map<String, String>> {
		public int compare(Map<String, String> o1, Map<String, String> o2) {
			Collator cmp = Collator.getInstance(java.util.Locale.CHINA);
			// Compares the values under the name field with a Collator for Locale.CHINA, fetching
			// a new Collator on each comparison.
			return ((RuleBasedCollator) cmp).compare(o1.get(name), o2.get(name));
		}
	}
	
	class PinYinComparator implements Comparator<String> {
		public int compare(String s1, String s2) {
			Collator cmp = Collator.getInstance(Locale.CHINA);
			return ((RuleBasedCollator) cmp).compare(s1, s2);
		}
	}

	class PinYinComparatorDESC implements Comparator<String> {
		public int compare(String s1, String s2) {
			Collator cmp = Collator.getInstance(Locale.CHINA);
			// Swapping the arguments reverses the ascending collator order of PinYinComparator.
			return ((RuleBasedCollator) cmp).compare(s2, s1);
		}
	}
	public String getpy(String string) {
		ArrayList<HanziToPinyin.Token> tokens = null;
		try {
			// If the conversion throws, tokens stays null and getpy returns an empty string.
			tokens = HanziToPinyin.getInstance().get(string);
		} catch (Exception e) {
			System.out.println("HANZITOPINYIN!!!!!!!!!!!!!!!!!" + string);
		}
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				// 类型 2：取拼音，其他取原字符
				if (2 == token.type) {
					sb.append(token.target);

				} else {
					sb.append(token.source);
				}
			}
		}
		// Tokens of type 2 contribute their target, all others their source, and the joined result
		// is lower-cased.
		return sb.toString().toLowerCase();
	}
}
