<!DOCTYPE html>
<html><head><title>注册</title><#include "/base/head.ftl"></head>
<body>
<h2>用户注册</h2>
<form id="regForm">
	<input type="hidden" name="ORGID" value="${orgid!}">
	<input type="hidden" name="vcodekey" value="${vcodekey!}">
	<p><label>账号 <input name="ZHANGHM" required></label></p>
	<p><label>姓名 <input name="OBJNAME" required></label></p>
	<p><label>手机号 <input name="SHOUJH"></label></p>
	<p><label>密码 <input name="PSW" type="password" required></label></p>
	<p><label>图形验证码 <input name="validCode"></label> <img src="${request.contextPath}/captcha.jpg?vcodekey=${vcodekey!}" alt="验证码" onclick="this.src=this.src.split('&')[0]+'&t='+Date.now()"></p>
	<p><label>短信验证码 <input name="smscode"></label> <button type="button" id="sendSms">获取短信验证码</button></p>
	<p><button type="submit">注册</button> <a href="${request.contextPath}/">返回登录</a></p>
	<p id="msg"></p>
</form>
<script>
var form = document.getElementById('regForm');
document.getElementById('sendSms').onclick = function () {
	api('POST', '/core/sms/send/regedit/smscode', {phone: form.SHOUJH.value, orgid: form.ORGID.value,
		vcodekey: form.vcodekey.value, vcode: form.validCode.value}).then(function (r) { show('msg', r); });
};
form.onsubmit = function (e) {
	e.preventDefault();
	var data = {};
	new FormData(form).forEach(function (v, k) { if (v) { data[k] = v; } });
	api('PUT', '/core/security/regedit', data, true).then(function (r) {
		document.getElementById('msg').textContent = r.state === 'OK' ? '注册成功，请等待审核' : r.msg;
	});
};
</script>
</body></html>
