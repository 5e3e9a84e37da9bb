<!DOCTYPE html>
<html><head><title>用户管理</title><#include "/base/head.ftl"></head>
<body>
<h2>用户管理</h2>
<table border="1">
	<thead><tr><th>账号</th><th>姓名</th><th>手机号</th><th>部门</th><th>角色</th><th>状态</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<script>
api('POST', '/admin/coreuser/query', {ORGID: '${oid!}', page: 1, limit: 50}).then(function (r) {
	(r.obj || []).forEach(function (o) {
		var tr = document.createElement('tr');
		["zhanghm", "objname", "shoujh", "mngdepns", "rolens", "isusedstr"].forEach(function (k) {
			var td = document.createElement('td');
			td.textContent = o[k] == null ? '' : o[k];
			tr.appendChild(td);
		});
		document.getElementById('rows').appendChild(tr);
	});
});
</script>
</body></html>
