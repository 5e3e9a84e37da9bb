<!DOCTYPE html>
<html><head><title>授权</title><#include "/base/head.ftl"></head>
<body>
<h2>系统授权</h2>
<p>机器码：<span id="machinecode"></span></p>
<p>授权状态：<span id="licenseStatus"></span></p>
<form id="licForm">
	<p><label>授权文件(.lic) <input type="file" name="file" accept=".lic" required></label>
		<button type="submit">上传授权</button></p>
	<p id="msg"></p>
</form>
<p><a href="${request.contextPath}/${orgcode!}">进入系统</a></p>
<script>
api('POST', '/core/security/license/machinecode').then(function (r) {
	document.getElementById('machinecode').textContent = r.obj ? r.obj.machinecode : r.msg;
	document.getElementById('licenseStatus').textContent = r.obj ? r.obj.licenseStatus : '';
});
document.getElementById('licForm').onsubmit = function (e) {
	e.preventDefault();
	api('POST', '/core/security/license/uploadlicense', new FormData(this)).then(function (r) {
		document.getElementById('msg').textContent = r.msg || '';
		if (r.state === 'OK') {
			document.getElementById('licenseStatus').textContent = r.msg;
		}
	});
};
</script>
</body></html>
