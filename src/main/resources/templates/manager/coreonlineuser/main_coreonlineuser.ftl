<!DOCTYPE html>
<html><head><title>在线用户</title><#include "/base/head.ftl"></head>
<body>
<h2>在线用户</h2>
<table border="1">
	<thead><tr><th>账号</th><th>姓名</th><th>IP</th><th>登录时间</th><th></th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<p id="msg"></p>
<script>
function load() {
	api('POST', '/core/security/queryOnlineUser', {ORGID: '${oid!}'}).then(function (r) {
		var tbody = document.getElementById('rows');
		tbody.innerHTML = '';
		(r.obj || []).forEach(function (u) {
			var tr = document.createElement('tr');
			[u.zhanghm, u.objname, u.ip, u.zuihdlsj].forEach(function (v) {
				var td = document.createElement('td');
				td.textContent = v == null ? '' : v;
				tr.appendChild(td);
			});
			var btn = document.createElement('button');
			btn.textContent = '强制下线';
			btn.onclick = function () {
				api('DELETE', '/core/security/kill', [{SESSIONID: u.sessionid}], true).then(function (k) { show('msg', k); load(); });
			};
			var td = document.createElement('td');
			td.appendChild(btn);
			tr.appendChild(td);
			tbody.appendChild(tr);
		});
	});
}
load();
</script>
</body></html>
