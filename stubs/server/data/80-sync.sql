-- Stands in for the ERP server's record of a client's offline work (SynchRequestLocal.postRequeset replays
-- the queue): the record id a client made for an add it queued offline (CacheManager.requestAdd sends it as
-- i_add_user_id) and the id the server gave that record when the add arrived.

create table sync_tmp_id(tmp_id varchar(30) primary key, real_id int not null,
	add_time timestamp default current_timestamp);
