<#-- 各页面公共头：字符集与调用后台 JSON 接口的 api(method, url, data, json) -->
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<script>
var ctx = '${request.contextPath}';
function api(method, url, data, json) {
	var opt = {method: method, headers: {}};
	if (json) {
		opt.headers['Content-Type'] = 'application/json';
		opt.body = JSON.stringify(data);
	} else if (data) {
		opt.body = (data instanceof FormData || data instanceof URLSearchParams) ? data : new URLSearchParams(data);
	}
	return fetch(ctx + url, opt).then(function (r) { return r.json(); });
}
function show(id, r) {
	document.getElementById(id).textContent = r.state === 'OK' ? '成功' : (r.msg || '失败');
}
</script>
