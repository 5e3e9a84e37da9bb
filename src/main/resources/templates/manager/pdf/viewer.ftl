<#-- 报表查看: 报表服务生成的结果(getreportfile)嵌入页面 -->
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title!?html}</title>
<style>html,body{margin:0;height:100%}iframe{border:0;width:100%;height:100%}</style>
</head>
<body>
<iframe src="${url?html}" title="${title!?html}"></iframe>
</body>
</html>
