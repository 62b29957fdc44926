package com.eltalor.stub;

import java.util.ArrayList;

/**
 * Stands in for the server's side of the client's offline queue (iking/buz/SynchRequestLocal replays it in
 * order). An add queued offline carries as i_add_user_id the record id the client made for it
 * (buz/CacheManager.requestAdd: yyMMdd, stamp, sequence), and the client goes on using that id for the new
 * record: an order's lines send it as i_sale_id, a line of an item made offline as i_item_id, later edits as
 * i_id. The server makes the record as the user of the connection's stamp, keeps record id -> new id
 * (sync_tmp_id) and puts the new id in place of a known record id in every later request.
 */
public class Sync {
	/** Runs the called function (hook of the function "*", see data/80-sync.fn). */
	public static Reply replay(Call c) throws Exception {
		for (String name : new ArrayList<String>(c.params.keySet())) {
			String v = c.params.get(name);
			if (v.matches("\\d{15,}")) {
				c.set("sync_tmp_id", v);
				String id = c.one("select real_id from sync_tmp_id where tmp_id = :sync_tmp_id");
				c.set(name, id == null ? v : id);
			}
		}
		String tmp = c.get("i_add_user_id");
		boolean queued = tmp != null && tmp.matches("\\d{15,}");
		if (queued) {
			c.set("sync_tmp_id", tmp);
			c.set("i_add_user_id", c.one("select user_id from sys_stamp_user where stamp = :_stamp"));
		}
		Reply r = c.run(c.fn);
		if (queued && r.errorNo == 0 && c.newId != null) {
			c.exec("insert into sync_tmp_id(tmp_id, real_id) values (:sync_tmp_id, :new_id)");
		}
		return r;
	}
}
