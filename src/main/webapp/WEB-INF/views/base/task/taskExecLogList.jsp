<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>执行日志</title></head>
<body>
<h3>执行日志</h3>
<table border="1" id="logs">
    <tr><th>ID</th><th>批次</th><th>类型</th><th>指令ID</th><th>状态</th><th>耗时(ms)</th><th>记录数</th><th>说明</th></tr>
</table>
<script>
var url = "${pageContext.request.contextPath}/execLog/list?pageIndex=1&limitEnd=100"
    + "&taskId=" + encodeURIComponent("<c:out value="${taskid}"/>") + "&instructionId=" + encodeURIComponent("<c:out value="${instid}"/>");
fetch(url).then(function (r) { return r.json(); }).then(function (page) {
    (page.list || []).forEach(function (l) {
        var row = document.getElementById("logs").insertRow();
        [l.id, l.batchId, l.type, l.instructionId].forEach(function (v) { row.insertCell().textContent = v; });
        row.insertCell().innerHTML = l.status;
        [l.elapsedTime, l.affectedRows, l.comment].forEach(function (v) { row.insertCell().textContent = v == null ? "" : v; });
    });
});
</script>
</body>
</html>
