<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>流程监控</title></head>
<body>
<h3>流程监控</h3>
<p><input id="kv" placeholder="流程/任务/业务关键字"> <button onclick="load()">查询</button>
<button onclick="act('model/finishtask', 'POST', tasks())">结束</button> <button onclick="act('model/revoketask', 'POST', pids().join(','))">撤回</button>
<button onclick="act('model/deletetask', 'DELETE', {id: pids().join(',')})">删除</button></p>
<table border="1" cellspacing="0" cellpadding="4"><thead><tr><th></th><th>流程</th><th>任务</th><th>办理人</th><th>开始时间</th><th>流程图</th></tr></thead><tbody id="rows"></tbody></table>
<script>
var base = '${(request.contextPath)!}/core/workflow/', org = '9C876276D8884BFF94DF343E2A4EED7D';
function load() {
	fetch(base + 'model/querytask', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
		body: 'ORGID=' + org + '&KEYVALUE=' + encodeURIComponent(document.getElementById('kv').value)})
		.then(function (r) { return r.json(); })
		.then(function (ret) {
			document.getElementById('rows').innerHTML = (ret.obj || []).map(function (t) {
				return '<tr><td><input type="checkbox" value="' + t.TASKID + '" data-pid="' + t.PROCINSTID + '"></td><td>' + t.PROCESSNAME + '</td><td>' + t.TASKNAME
					+ '</td><td>' + (t.ASSIGNEENAME || '') + '</td><td>' + (t.STARTTIME || '') + '</td><td><a target="_blank" href="' + base + 'processimage/' + t.PROCINSTID + '">查看</a></td></tr>';
			}).join('');
		});
}
function checked() { return Array.prototype.slice.call(document.querySelectorAll('#rows input:checked')); }
function tasks() { return checked().map(function (c) { return c.value; }); }
function pids() { return checked().map(function (c) { return c.getAttribute('data-pid'); }); }
function act(url, method, body) {
	fetch(base + url, {method: method, headers: {'Content-Type': 'application/json'}, body: typeof body == 'string' ? body : JSON.stringify(body)})
		.then(function (r) { return r.json(); }).then(function (ret) { if (ret.state != 'OK') alert(ret.msg); load(); });
}
load();
</script>
</body>
</html>
