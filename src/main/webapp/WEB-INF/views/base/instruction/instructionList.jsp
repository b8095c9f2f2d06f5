<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指令</title></head>
<body>
<h3>指令</h3>
<a href="${pageContext.request.contextPath}/instruction/addPage">新增</a>
<table border="1">
    <tr><th>ID</th><th>编号</th><th>名称</th><th>源数据源</th><th>目标数据源</th><th>单条SQL</th><th>可用</th><th></th></tr>
    <c:forEach items="${instructionList}" var="inst">
        <tr>
            <td>${inst.id}</td><td><c:out value="${inst.instructionCode}"/></td><td><c:out value="${inst.instructionName}"/></td>
            <td><c:out value="${inst.fromDataSource}"/></td><td><c:out value="${inst.toDataSource}"/></td>
            <td>${inst.isSingle}</td><td><c:out value="${inst.isAvailable}"/></td>
            <td><a href="${pageContext.request.contextPath}/instruction/addPage?id=${inst.id}">编辑</a></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
