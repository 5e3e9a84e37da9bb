<!DOCTYPE html>
<html><head><title>关于</title><#include "/base/head.ftl"></head>
<body>
<h2>关于 Quavora</h2>
<p>Quavora 业务平台：用户、部门、机构、角色与权限，流程，报表，接口脚本，计划任务，Excel 导入导出，短信验证码与服务器消息。</p>
<p><a href="${request.contextPath}/index">返回首页</a></p>
</body></html>
