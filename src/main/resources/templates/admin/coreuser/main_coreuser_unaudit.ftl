<!DOCTYPE html>
<html><head><title>用户审核</title><#include "/base/head.ftl"></head>
<body>
<h2>用户审核</h2>
<table border="1">
	<thead><tr><th>账号</th><th>姓名</th><th>手机号</th><th>注册时间</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<script>
api('POST', '/admin/coreuser/queryunaudit', {page: 1, limit: 50}).then(function (r) {
	(r.obj || []).forEach(function (o) {
		var tr = document.createElement('tr');
		["zhanghm", "objname", "shoujh", "sys_CREATETIME"].forEach(function (k) {
			var td = document.createElement('td');
			td.textContent = o[k] == null ? '' : o[k];
			tr.appendChild(td);
		});
		document.getElementById('rows').appendChild(tr);
	});
});
</script>
</body></html>
