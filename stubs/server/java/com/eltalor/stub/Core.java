package com.eltalor.stub;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the server's code behind the core functions that SQL alone does not cover (hooks named in
 * data/00-core.fn): 100006 runs the client's own query, written for Oracle, on H2.
 */
public class Core {
	private static final Pattern OUTER = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");

	/** 100006: i_type "query" runs i_sql (a select only) after adapting it to H2. */
	public static Reply sql(Call c) throws Exception {
		String sql = c.get("i_sql");
		if (!"query".equals(c.get("i_type")) || sql == null) {
			return Reply.error("不支持的查询类型");
		}
		String q = sql.trim().toLowerCase();
		if (!q.startsWith("select") && !q.startsWith("with")) {
			return Reply.error("只允许查询语句");
		}
		Statement st = c.server.db.createStatement();
		try {
			Reply r = Call.read(st.executeQuery(oracle(sql)));
			r.msg = "查询成功";
			return r;
		} finally {
			st.close();
		}
	}

	/**
	 * Rewrites Oracle's outer joins "a.x = b.y(+)" of the top-level FROM/WHERE into ANSI joins: the tables
	 * without (+) are cross joined, each (+) table is left joined on its (+) conditions, the other conditions
	 * stay in WHERE. H2's Oracle mode already knows rownum, nvl, to_char, || and dual.
	 */
	static String oracle(String sql) {
		if (sql.indexOf("(+)") < 0) {
			return sql;
		}
		String s = sql.replaceAll("\\s+", " ").trim();
		int from = top(s, " from ", 0);
		int where = top(s, " where ", from);
		if (from < 0 || where < 0) {
			return sql;
		}
		int end = s.length();
		for (String k : new String[] { " group by ", " order by ", " having " }) {
			int i = top(s, k, where);
			end = i >= 0 && i < end ? i : end;
		}
		Map<String, String> tables = new LinkedHashMap<String, String>();
		for (String t : split(s.substring(from + 6, where), ",")) {
			String[] w = t.trim().split(" ");
			tables.put(w[w.length - 1].toLowerCase(), t.trim());
		}
		Map<String, List<String>> outer = new LinkedHashMap<String, List<String>>();
		List<String> inner = new ArrayList<String>();
		for (String cond : split(s.substring(where + 7, end), " and ")) {
			Matcher m = OUTER.matcher(cond);
			if (m.find()) {
				String alias = m.group(1).toLowerCase();
				if (!outer.containsKey(alias)) {
					outer.put(alias, new ArrayList<String>());
				}
				outer.get(alias).add(cond.replace("(+)", "").trim());
			} else {
				inner.add(cond.trim());
			}
		}
		StringBuilder fr = new StringBuilder();
		List<String> placed = new ArrayList<String>();
		for (String alias : tables.keySet()) {
			if (!outer.containsKey(alias)) {
				fr.append(placed.isEmpty() ? "" : " cross join ").append(tables.get(alias));
				placed.add(alias);
			}
		}
		// a left join's conditions may name only tables placed before it
		List<String> todo = new ArrayList<String>(outer.keySet());
		while (!todo.isEmpty()) {
			String next = todo.get(0);
			for (String alias : todo) {
				if (refsPlaced(outer.get(alias), alias, placed)) {
					next = alias;
					break;
				}
			}
			fr.append(placed.isEmpty() ? "" : " left join ").append(tables.get(next));
			if (!placed.isEmpty()) {
				fr.append(" on ").append(String.join(" and ", outer.get(next)));
			}
			placed.add(next);
			todo.remove(next);
		}
		return s.substring(0, from) + " from " + fr + (inner.isEmpty() ? "" : " where " + String.join(" and ", inner))
				+ s.substring(end);
	}

	private static boolean refsPlaced(List<String> conds, String self, List<String> placed) {
		Matcher m = Pattern.compile("(\\w+)\\.\\w+").matcher(String.join(" ", conds));
		while (m.find()) {
			String a = m.group(1).toLowerCase();
			if (!a.equals(self) && !placed.contains(a)) {
				return false;
			}
		}
		return true;
	}

	/** Index of a keyword outside parentheses and quotes, case-insensitive, from a position; or -1. */
	private static int top(String s, String k, int from) {
		int depth = 0;
		boolean quote = false;
		for (int i = Math.max(0, from); i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'') {
				quote = !quote;
			} else if (!quote && ch == '(') {
				depth++;
			} else if (!quote && ch == ')') {
				depth--;
			} else if (!quote && depth == 0 && s.regionMatches(true, i, k, 0, k.length())) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> split(String s, String sep) {
		List<String> l = new ArrayList<String>();
		int i;
		while ((i = top(s, sep, 0)) >= 0) {
			l.add(s.substring(0, i));
			s = s.substring(i + sep.length());
		}
		l.add(s);
		return l;
	}
}
