<!DOCTYPE html>
<html><head><title>忘记密码</title><#include "/base/head.ftl"></head>
<body>
<h2>忘记密码</h2>
<form id="forgetForm">
	<input type="hidden" name="ORGID" value="${orgid!}">
	<input type="hidden" name="vcodekey" value="${vcodekey!}">
	<p><label>手机号 <input name="SHOUJH" required></label></p>
	<p><label>图形验证码 <input name="vcode"></label> <img src="${request.contextPath}/captcha.jpg?vcodekey=${vcodekey!}" alt="验证码" onclick="this.src=this.src.split('&')[0]+'&t='+Date.now()"></p>
	<p><label>短信验证码 <input name="smscode"></label> <button type="button" id="sendSms">获取短信验证码</button></p>
	<p><label>新密码 <input name="PSW" type="password" required></label></p>
	<p><button type="submit">重置密码</button> <a href="${request.contextPath}/">返回登录</a></p>
	<p id="msg"></p>
</form>
<script>
var form = document.getElementById('forgetForm');
document.getElementById('sendSms').onclick = function () {
	var q = new URLSearchParams({phone: form.SHOUJH.value, orgid: form.ORGID.value, vcodekey: form.vcodekey.value, vcode: form.vcode.value});
	api('GET', '/core/sms/send/forgetpwd/smscode?' + q).then(function (r) { show('msg', r); });
};
form.onsubmit = function (e) {
	e.preventDefault();
	api('POST', '/admin/coreuser/forgetpsw', {SHOUJH: form.SHOUJH.value, smscode: form.smscode.value,
		PSW: form.PSW.value, ORGID: form.ORGID.value}, true).then(function (r) { show('msg', r); });
};
</script>
</body></html>
