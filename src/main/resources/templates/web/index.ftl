<!DOCTYPE html>
<html><head><title>首页</title><#include "/base/head.ftl"></head>
<body>
<h2>首页</h2>
<p>当前用户：<span id="user"></span>
	<a href="${request.contextPath}/info">个人信息</a>
	<a href="${request.contextPath}/password">修改密码</a>
	<a href="${request.contextPath}/message">消息</a>
	<a href="${request.contextPath}/about">关于</a>
	<a href="${request.contextPath}/logout">退出</a></p>
<ul id="menu"></ul>
<script>
api('POST', '/admin/coreuser/querycuruserinfo').then(function (r) {
	if (r.obj) {
		document.getElementById('user').textContent = r.obj.name + '（' + r.obj.currentOrgName + ' / ' + r.obj.currentRoleName + '）';
	}
});
function addMenu(ul, items) {
	items.forEach(function (m) {
		var li = document.createElement('li');
		var a = document.createElement('a');
		a.textContent = m.title;
		if (m.href) {
			a.href = ctx + m.href;
		}
		li.appendChild(a);
		if (m.children && m.children.length) {
			var sub = document.createElement('ul');
			addMenu(sub, m.children);
			li.appendChild(sub);
		}
		ul.appendChild(li);
	});
}
api('POST', '/core/security/querymenuauth').then(function (r) {
	addMenu(document.getElementById('menu'), r.obj || []);
});
</script>
</body></html>
