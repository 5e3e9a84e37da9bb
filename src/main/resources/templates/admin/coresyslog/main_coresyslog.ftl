<!DOCTYPE html>
<html><head><title>系统日志</title><#include "/base/head.ftl"></head>
<body>
<h2>系统日志</h2>
<table border="1">
	<thead><tr><th>时间</th><th>用户</th><th>功能</th><th>描述</th><th>IP</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<script>
api('POST', '/admin/coresyslog/query', {page: 1, limit: 50}).then(function (r) {
	(r.obj || []).forEach(function (o) {
		var tr = document.createElement('tr');
		["sys_CREATETIME", "yonghmc", "suosmkid", "miaos", "caozip"].forEach(function (k) {
			var td = document.createElement('td');
			td.textContent = o[k] == null ? '' : o[k];
			tr.appendChild(td);
		});
		document.getElementById('rows').appendChild(tr);
	});
});
</script>
</body></html>
