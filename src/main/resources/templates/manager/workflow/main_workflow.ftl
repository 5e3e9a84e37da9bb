<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>流程模型</title></head>
<body>
<h3>流程模型</h3>
<p><input id="name" placeholder="名称"> <input id="key" placeholder="流程key"> <input id="fid" placeholder="关联功能ID">
<button onclick="add()">新增</button> <button onclick="act('model/deploy','POST')">发布</button> <button onclick="act('model/remove','DELETE')">删除</button></p>
<table border="1" cellspacing="0" cellpadding="4"><thead><tr><th></th><th>名称</th><th>流程key</th><th>机构</th><th>发布ID</th><th></th></tr></thead><tbody id="rows"></tbody></table>
<script>
var base = '${(request.contextPath)!}/core/workflow/', org = '9C876276D8884BFF94DF343E2A4EED7D';
function call(url, method, body) {
	return fetch(base + url, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(function (r) { return r.json(); });
}
function done(ret) { if (ret.state != 'OK') alert(ret.msg); load(); }
function load() {
	call('model/querybyjson', 'POST', {ORGID: org}).then(function (ret) {
		document.getElementById('rows').innerHTML = (ret.obj || []).map(function (m) {
			return '<tr><td><input type="checkbox" value="' + m.id + '"></td><td>' + m.name + '</td><td>' + m.key + '</td><td>' + m.category
				+ '</td><td>' + (m.deploymentId || '') + '</td><td><a href="' + base + 'model/export?modelId=' + m.id + '">导出</a></td></tr>';
		}).join('');
	});
}
function ids() { return Array.prototype.map.call(document.querySelectorAll('#rows input:checked'), function (c) { return c.value; }); }
function add() {
	call('model/add', 'PUT', {name: document.getElementById('name').value, key: document.getElementById('key').value, category: org,
		metaInfo: JSON.stringify({functionId: document.getElementById('fid').value})}).then(done);
}
function act(url, method) { call(url, method, {ids: ids()}).then(done); }
load();
</script>
</body>
</html>
