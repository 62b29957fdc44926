-- Stands in for the ERP server's settings, reports and roles: the merchant profile form (the company of
-- 00-core), the statistics reports over the sales (20-om) and purchasing (25-po) documents, and the role
-- rights (sys_role_menu) and role members (sys_user_role) of 00-core.

-- 102011 the merchant profile (IKSet, saved by admin), 102012 the same fields (IKConfig)
insert into sys_field(function_no, grouporder, fieldname, label, editable, nullable, showtype, inputtype,
	inputstyle, functionno, canshow) values
	(102011, 1, 'i_company_code', '商户编号', 0, 1, 0, 0, 5, 0, 1),
	(102011, 2, 'i_company_name', '商户名称', 1, 0, 0, 0, 5, 0, 1),
	(102011, 3, 'i_contact', '联系人', 1, 1, 0, 0, 5, 0, 1),
	(102011, 4, 'i_mobile', '商户手机号', 0, 1, 0, 0, 1, 0, 1),
	(102011, 5, 'i_tel', '联系电话', 1, 1, 0, 0, 1, 0, 1),
	(102011, 6, 'i_email', '电子邮件', 1, 1, 0, 0, 2, 0, 1),
	(102011, 7, 'i_addr', '地址', 1, 1, 0, 0, 5, 0, 1),
	(102011, 8, 'i_memo', '简介', 1, 1, 0, 1, 5, 0, 1),
	(102011, 9, 'i_valid_date', '使用期至', 0, 1, 0, 0, 4, 0, 1),
	(102011, 10, 'i_company_id', '商户', 0, 1, 0, 0, 5, 0, 0);
insert into sys_field(function_no, grouporder, fieldname, label, editable, nullable, showtype, inputtype,
	inputstyle, functionno, canshow)
	select 102012, grouporder, fieldname, label, editable, nullable, showtype, inputtype, inputstyle, functionno,
	canshow from sys_field where function_no = 102011;

-- 204061: the reports of a type; type 1 = by period, key_len = the length of the period key (IKRpt)
create table rpt_report(id int primary key, type_id int, order_no int, report_name varchar(50));
insert into rpt_report(id, type_id, order_no, report_name) values
	(1, 1, 1, '日报表'), (2, 1, 2, '周报表'), (3, 1, 3, '月报表'), (4, 1, 4, '季度报表'), (5, 1, 5, '半年报表'),
	(6, 1, 6, '年度报表');

-- the documents the reports add up: sales (3) and sales returns (4), purchases (1) and purchase returns (2)
create view rpt_doc as
	select s.company_id, s.sale_name doc_name, s.sale_type doc_type, c.client_name partner, s.money, s.recieve_money,
	s.add_time from om_sale s left join om_client c on c.id = s.client_id
	union all
	select o.company_id, o.order_name, o.order_type, v.company_name, o.money, o.recieve_money, o.add_time
	from po_order o left join po_vendor v on v.id = o.vendor_id;

-- each document under every period report, with its period key (the i_item_name of the report rows) and its
-- quarter (the half-year reports' detail asks for the quarters "yyyy1,yyyy2" or "yyyy3,yyyy4")
create view rpt_period as
	select r.id report_id, d.*, to_char(d.add_time, 'yyyyq') quarter,
	case r.id when 1 then to_char(d.add_time, 'yyyymmdd') when 2 then to_char(d.add_time, 'iyyyiw')
	when 3 then to_char(d.add_time, 'yyyymm') when 4 then to_char(d.add_time, 'yyyyq')
	when 5 then to_char(d.add_time, 'yyyy') || case when extract(month from d.add_time) <= 6 then '上' else '下' end
	else to_char(d.add_time, 'yyyy') end period
	from rpt_report r cross join rpt_doc d where r.type_id = 1;
