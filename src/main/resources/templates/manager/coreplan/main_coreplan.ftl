<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>计划任务</title></head>
<body>
<h3>计划任务</h3>
<table border="1" cellspacing="0" cellpadding="4">
	<thead><tr><th>编码</th><th>名称</th><th>分组</th><th>java类</th><th>执行时间(cron)</th><th>启用</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<h4>新增 / 修改</h4>
<form id="plan">
	<input type="hidden" name="RWID">
	编码 <input name="OBJCODE"> 名称 <input name="OBJNAME"> 分组 <input name="GROUPNAME"><br>
	java类 <input name="BEANCLASS" value="GroovyScriptJob"> 执行时间 <input name="CRON" value="0 0/5 * * * ?">
	启用 <select name="ENABLE"><option value="1">是</option><option value="0">否</option></select><br>
	参数(JSON)<br><textarea name="PARAMS" rows="3" cols="80"></textarea><br>
	脚本(Groovy)<br><textarea name="SCRIPT" rows="8" cols="80"></textarea><br>
	<button type="button" onclick="save()">保存</button> <button type="reset">新建</button>
</form>
<p id="msg"></p>
<script>
var base = '${request.contextPath}/core/plan/', rows = [], fields = ['RWID', 'OBJCODE', 'OBJNAME', 'GROUPNAME', 'BEANCLASS', 'CRON', 'ENABLE', 'PARAMS', 'SCRIPT'];
function call(method, url, body) {
	return fetch(base + url, {method: method, headers: {'Content-Type': 'application/json'}, body: body && JSON.stringify(body)})
		.then(function (r) { return r.json(); })
		.then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '' : r.msg; if (r.state == 'OK' && url != 'query') load(); return r; });
}
function val(row, k) { var v = row[k] != null ? row[k] : row[k.toLowerCase()]; return v == null ? '' : v; }
function load() {
	call('GET', 'query').then(function (r) {
		rows = r.obj || [];
		document.getElementById('rows').innerHTML = rows.map(function (p, i) {
			return '<tr><td>' + val(p, 'OBJCODE') + '</td><td>' + val(p, 'OBJNAME') + '</td><td>' + val(p, 'GROUPNAME') + '</td><td>' + val(p, 'BEANCLASS')
				+ '</td><td>' + val(p, 'CRON') + '</td><td>' + (val(p, 'ENABLE') == 1 ? '是' : '否') + '</td><td>'
				+ '<a href="#" onclick="edit(' + i + ')">修改</a> <a href="#" onclick="act(' + i + ',\'run\')">启用</a> '
				+ '<a href="#" onclick="act(' + i + ',\'disable\')">停用</a> <a href="#" onclick="del(' + i + ')">删除</a></td></tr>';
		}).join('');
	});
}
function edit(i) { var f = document.getElementById('plan'); fields.forEach(function (k) { f[k].value = val(rows[i], k); }); }
function act(i, what) { call('GET', what + '?id=' + val(rows[i], 'RWID')); }
function del(i) {
	if (confirm('删除计划任务?')) call('DELETE', 'delete', [{RWID: val(rows[i], 'RWID'), ORGID: val(rows[i], 'ORGID'), SELORGID: val(rows[i], 'SELORGID')}]);
}
function save() {
	var f = document.getElementById('plan'), p = {};
	fields.forEach(function (k) { if (f[k].value !== '') p[k] = f[k].value; });
	call('POST', p.RWID ? 'modify' : 'add', p).then(function (r) { if (r.state == 'OK') f.reset(); });
}
load();
</script>
</body>
</html>
