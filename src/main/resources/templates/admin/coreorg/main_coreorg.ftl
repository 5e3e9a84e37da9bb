<!DOCTYPE html>
<html><head><title>机构管理</title><#include "/base/head.ftl"></head>
<body>
<h2>机构管理</h2>
<table border="1">
	<thead><tr><th>机构代码</th><th>机构名称</th><th>简称</th><th>上级路径</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<script>
api('POST', '/admin/coreorg/query', {}).then(function (r) {
	(r.obj || []).forEach(function (o) {
		var tr = document.createElement('tr');
		["objcode", "objname", "jianc", "sys_PARENTS"].forEach(function (k) {
			var td = document.createElement('td');
			td.textContent = o[k] == null ? '' : o[k];
			tr.appendChild(td);
		});
		document.getElementById('rows').appendChild(tr);
	});
});
</script>
</body></html>
