<!DOCTYPE html>
<html><head><title>消息明细</title><#include "/base/head.ftl"></head>
<body>
<h2>消息明细</h2>
<p id="content">${(RequestParameters.msg)!}</p>
<p><a href="${request.contextPath}/message">返回消息</a></p>
</body></html>
