<!DOCTYPE html>
<html><head><title>部门管理</title><#include "/base/head.ftl"></head>
<body>
<h2>部门管理</h2>
<table border="1">
	<thead><tr><th>部门编码</th><th>部门名称</th><th>上级路径</th><th>启用</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<script>
api('POST', '/admin/bddept/query', {ORGID: '${oid!}'}).then(function (r) {
	(r.obj || []).forEach(function (o) {
		var tr = document.createElement('tr');
		["objcode", "objname", "sys_PARENTS", "startflag"].forEach(function (k) {
			var td = document.createElement('td');
			td.textContent = o[k] == null ? '' : o[k];
			tr.appendChild(td);
		});
		document.getElementById('rows').appendChild(tr);
	});
});
</script>
</body></html>
