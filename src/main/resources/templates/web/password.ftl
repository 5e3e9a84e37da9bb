<!DOCTYPE html>
<html><head><title>修改密码</title><#include "/base/head.ftl"></head>
<body>
<h2>修改密码</h2>
<form id="pswForm">
	<p><label>新密码 <input name="PSW" type="password" required></label></p>
	<p><label>确认新密码 <input name="PSW2" type="password" required></label></p>
	<p><button type="submit">保存</button> <a href="${request.contextPath}/index">返回首页</a></p>
	<p id="msg"></p>
</form>
<script>
var form = document.getElementById('pswForm');
form.onsubmit = function (e) {
	e.preventDefault();
	if (form.PSW.value !== form.PSW2.value) {
		document.getElementById('msg').textContent = '两次输入的密码不一致';
		return;
	}
	api('POST', '/admin/coreuser/modifypassword', {RWID: '${uid!}', PSW: form.PSW.value}, true).then(function (r) {
		show('msg', r);
		if (r.state === 'OK' && window.afterChange) {
			afterChange();
		}
	});
};
</script>
</body></html>
