<!DOCTYPE html>
<html><head><title>完善个人信息</title><#include "/base/head.ftl"></head>
<body>
<h2>完善个人信息</h2>
<form id="infoForm">
	<p><label>姓名 <input name="OBJNAME"></label></p>
	<p><label>手机号 <input name="SHOUJH"></label></p>
	<p><label>邮箱 <input name="YOUX"></label></p>
	<p><label>地址 <input name="DIZ"></label></p>
	<p><button type="submit">保存</button> <a href="${request.contextPath}/index">返回首页</a></p>
	<p id="msg"></p>
</form>
<script>
var form = document.getElementById('infoForm');
api('POST', '/admin/coreuser/querycuruserinfo').then(function (r) {
	var u = r.obj ? r.obj.userCursor : {};
	['OBJNAME', 'SHOUJH', 'YOUX', 'DIZ'].forEach(function (k) { form[k].value = u[k.toLowerCase()] || ''; });
});
form.onsubmit = function (e) {
	e.preventDefault();
	var data = {};
	new FormData(form).forEach(function (v, k) { data[k] = v; });
	api('POST', '/admin/coreuser/modifyCurrUserinfo?flag=1', data, true).then(function (r) { show('msg', r); });
};
</script>
</body></html>
