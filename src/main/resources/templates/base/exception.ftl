<!DOCTYPE html>
<html><head><title>错误</title><#include "/base/head.ftl"></head>
<body>
<h2>出错了</h2>
<p id="exceptionInfo">${exceptionInfo!}</p>
<p><a href="${request.contextPath}/">返回登录</a></p>
</body></html>
