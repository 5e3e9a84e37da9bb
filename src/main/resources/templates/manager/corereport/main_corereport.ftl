<#-- 报表管理: 报表目录树, 新增/修改/删除, 上传/下载报表文件, 运行与导出 -->
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>报表管理</title>
</head>
<body>
<h2>报表管理</h2>
<form id="f" onsubmit="save();return false">
	<input type="hidden" name="RWID">
	编号 <input name="REP_BIANH"> 名称 <input name="REP_MINGC" required>
	上级 <select name="SYS_PARENTID"></select>
	类型 <select name="REP_LEIX"><option value="0">文件夹</option><option value="1">报表</option><option value="D910CAB4442F4E9AB0B3D63D7980CF6A">填报</option></select>
	品牌 <select name="REP_PINP"><option value=""></option><option value="385D6FF9B8344D2D86F17BF98218B74A">帆软报表</option></select>
	排序 <input name="SYS_SORT" type="number" step="any" size="4">
	<button>保存</button> <button type="reset">新建</button>
</form>
<p><input id="q" placeholder="报表名称"> <button onclick="load()">查询</button> <span id="msg"></span></p>
<table border="1" cellspacing="0">
	<thead><tr><th>名称</th><th>编号</th><th>地址</th><th>文件</th><th></th></tr></thead>
	<tbody id="list"></tbody>
</table>
<script>
var base = '${request.contextPath}/manager/corereport/', rows = {};
function call(method, path, body) {
	return fetch(base + path, {method: method, headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)})
		.then(function (r) { return r.json(); })
		.then(function (r) { if (r.state != 'OK') { throw new Error(r.msg); } return r.obj; })
		.catch(function (e) { document.getElementById('msg').textContent = e.message; throw e; });
}
function esc(s) { return s == null ? '' : String(s).replace(/[&<>"]/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; }); }
function load() {
	var v = document.getElementById('q').value;
	call('POST', 'queryex', {query: {quickQuery: v ? [{name: 'REP_MINGC', val: v}] : []}}).then(function (list) {
		var html = '', opts = '<option value=""></option>';
		rows = {};
		list.sort(function (a, b) { return a.sys_PARENTS < b.sys_PARENTS ? -1 : 1; });
		list.forEach(function (r) {
			var pad = '&nbsp;&nbsp;'.repeat(r.sys_PARENTS.split('_').length - 1);
			rows[r.rwid] = r;
			opts += '<option value="' + r.rwid + '">' + pad + esc(r.rep_MINGC) + '</option>';
			html += '<tr><td>' + pad + '<a href="#" onclick="edit(\'' + r.rwid + '\');return false">' + esc(r.rep_MINGC) + '</a></td><td>'
				+ esc(r.rep_BIANH) + '</td><td>' + (r.rep_LUJ ? '<a target="_blank" href="${request.contextPath}' + esc(r.rep_LUJ) + '">运行</a>' : '')
				+ ' <a href="' + base + 'reportserver?format=csv&reportid=' + r.rwid + '">导出</a></td><td>'
				+ '<input type="file" onchange="upload(\'' + r.rwid + '\', this)"> <a href="' + base + 'download?id=' + r.rwid + '">下载</a></td>'
				+ '<td><button onclick="removeReport(\'' + r.rwid + '\')">删除</button></td></tr>';
		});
		document.getElementById('list').innerHTML = html;
		document.forms.f.SYS_PARENTID.innerHTML = opts;
	});
}
function edit(id) {
	var f = document.forms.f, r = rows[id];
	//返回的字段名为 rwid、rep_MINGC 等（前缀小写）
	['RWID', 'REP_BIANH', 'REP_MINGC', 'SYS_PARENTID', 'REP_LEIX', 'REP_PINP', 'SYS_SORT'].forEach(function (k) {
		var v = r[k.replace(/^[A-Z]+/, function (p) { return p.toLowerCase(); })];
		f[k].value = v == null ? '' : v;
	});
}
function save() {
	var f = document.forms.f, e = {};
	['RWID', 'REP_BIANH', 'REP_MINGC', 'SYS_PARENTID', 'REP_LEIX', 'REP_PINP', 'SYS_SORT'].forEach(function (k) { e[k] = f[k].value || null; });
	e.SYS_PARENTID = e.SYS_PARENTID || '';
	(e.RWID ? call('POST', 'modify', e) : call('PUT', 'add', e)).then(function () { f.reset(); load(); });
}
function removeReport(id) {
	if (confirm('删除报表？')) { call('DELETE', 'remove', {ids: id}).then(load); }
}
function upload(id, input) {
	var fd = new FormData();
	fd.append('id', id);
	fd.append('file', input.files[0]);
	fetch(base + 'upload', {method: 'POST', body: fd}).then(function (r) { return r.json(); })
		.then(function (r) { document.getElementById('msg').textContent = r.state == 'OK' ? '已上传' : r.msg; load(); });
}
load();
</script>
</body>
</html>
