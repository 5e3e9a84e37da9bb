<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>数据采集</title></head>
<body>
<h3>数据采集: 登录浏览器统计</h3>
<table border="1" cellspacing="0" cellpadding="4">
	<thead><tr><th>浏览器</th><th>登录次数</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<p id="msg"></p>
<script>
fetch('${request.contextPath}/core/datact/queryBrowser').then(function (r) { return r.json(); }).then(function (r) {
	if (r.state != 'OK') { document.getElementById('msg').textContent = r.msg; return; }
	document.getElementById('rows').innerHTML = ((r.obj && r.obj.value) || []).map(function (b) {
		return '<tr><td>' + b.name + '</td><td>' + b.value + '</td></tr>';
	}).join('') || '<tr><td colspan="2">暂无数据</td></tr>';
});
</script>
</body>
</html>
