<!DOCTYPE html>
<html><head><title>系统登录</title><#include "/base/head.ftl"></head>
<body>
<h2>系统登录</h2>
<form id="loginForm">
	<input type="hidden" name="vcodekey" value="${vcodekey!}">
	<input type="hidden" name="ORGID" value="${orgid!}">
	<input type="hidden" id="sm2_publickey" value="${sm2_publickey!}">
	<p><label>机构编号 <input name="orgCode" value="${orgcode!}"></label></p>
	<p><label>账号 <input name="ZHANGHM" required></label></p>
	<p><label>密码 <input name="PSW" type="password" required></label></p>
	<p><label>验证码 <input name="validCode"></label> <img src="${request.contextPath}/captcha.jpg?vcodekey=${vcodekey!}" alt="验证码" onclick="this.src=this.src.split('&')[0]+'&t='+Date.now()"></p>
	<p><button type="submit">登录</button>
		<a href="${request.contextPath}/forget?orgid=${orgid!}">忘记密码</a>
		<a href="${request.contextPath}/regedit?orgid=${orgid!}">注册</a></p>
	<p id="msg"></p>
</form>
<script>
document.getElementById('loginForm').onsubmit = function (e) {
	e.preventDefault();
	api('POST', '/core/security/login', new URLSearchParams(new FormData(this))).then(function (r) {
		if (r.state !== 'OK') {
			document.getElementById('msg').textContent = r.msg;
			return;
		}
		api('POST', '/core/queryindex', {orgid: r.obj.currentOrgId || ''}).then(function (q) {
			location.href = ctx + q.obj;
		});
	});
};
</script>
</body></html>
