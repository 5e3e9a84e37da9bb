<!DOCTYPE html>
<html><head><title>消息</title><#include "/base/head.ftl"></head>
<body>
<h2>消息</h2>
<ul id="list"></ul>
<p><a href="${request.contextPath}/index">返回首页</a></p>
<script>
// 订阅服务器推送的本人消息（内容为 base64），点击查看明细
var es = new EventSource(ctx + '/core/sse/connect/MSG:${uid!}/600');
es.onmessage = function (e) {
	var text = decodeURIComponent(escape(atob(e.data)));
	var li = document.createElement('li');
	var a = document.createElement('a');
	a.textContent = text;
	a.href = ctx + '/messagemx?msg=' + encodeURIComponent(text);
	li.appendChild(a);
	document.getElementById('list').appendChild(li);
};
</script>
</body></html>
