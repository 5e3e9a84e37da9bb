<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>API设计</title></head>
<body>
<h3>API设计</h3>
<form id="api">
	名称 <input name="MINGC"> 路径 <input name="LUJ"> 请求配置(JSON) <input name="QINGQXX"><br>
	接口内容(Groovy)<br><textarea name="JIEKNR" rows="16" cols="100"></textarea><br>
	修改说明 <input name="MIAOS"> <button type="button" onclick="save()">保存</button>
	<a href="${request.contextPath}/apigl/download?id=${apiId?url('UTF-8')}">导出</a>
</form>
<form method="post" enctype="multipart/form-data" action="${request.contextPath}/apigl/upload?id=${apiId?url('UTF-8')}">
	导入 <input type="file" name="file" accept=".api"> <button>上传</button>
</form>
<h4>运行</h4>
参数(JSON) <input id="param" value="{}" size="60"> <button type="button" onclick="run()">运行</button>
<pre id="out"></pre>
<h4>历史版本</h4>
<table border="1" cellspacing="0" cellpadding="4">
	<thead><tr><th>时间</th><th>说明</th><th>IP</th><th>操作</th></tr></thead>
	<tbody id="logs"></tbody>
</table>
<p id="msg"></p>
<script>
var base = '${request.contextPath}/apigl/', apiId = '${apiId?js_string}', fields = ['MINGC', 'LUJ', 'QINGQXX', 'JIEKNR', 'MIAOS'];
function call(method, url, body, form) {
	return fetch(base + url, form ? {method: method, body: body} : {method: method, headers: {'Content-Type': 'application/json'}, body: body && JSON.stringify(body)})
		.then(function (r) { return r.json(); })
		.then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '' : r.msg; return r; });
}
function val(row, k) { for (var x in row) if (x.toUpperCase() == k && row[x] != null) return row[x]; return ''; }
function load() {
	call('POST', 'query', new URLSearchParams(), true).then(function (r) {
		var f = document.getElementById('api');
		(r.obj || []).forEach(function (a) { if (val(a, 'RWID') == apiId) fields.forEach(function (k) { f[k].value = val(a, k); }); });
	});
	call('POST', 'version/getlogs', {modelId: apiId, page: 1, limit: 100}).then(function (r) {
		document.getElementById('logs').innerHTML = (r.obj || []).map(function (v) {
			return '<tr><td>' + new Date(val(v, 'SYS_CREATETIME')).toLocaleString() + '</td><td>' + val(v, 'BANBMS') + '</td><td>' + val(v, 'IPDZ')
				+ '</td><td><a href="#" onclick="rollBack(\'' + val(v, 'RWID') + '\')">回滚</a></td></tr>';
		}).join('');
	});
}
function save() {
	var f = document.getElementById('api'), p = {RWID: apiId};
	fields.forEach(function (k) { p[k] = f[k].value; });
	call('POST', 'modify', p).then(load);
}
function rollBack(id) { if (confirm('回滚到该版本?')) call('POST', 'version/rolback?modelId=' + apiId + '&revisionId=' + id).then(load); }
function run() {
	call('POST', 'run/' + document.getElementById('api').LUJ.value, JSON.parse(document.getElementById('param').value))
		.then(function (r) { document.getElementById('out').textContent = JSON.stringify(r, null, 2); });
}
load();
</script>
</body>
</html>
