<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>数据源</title></head>
<body>
<h3>数据源</h3>
<a href="${pageContext.request.contextPath}/datasource/addPage">新增</a>
<table border="1">
    <tr><th>ID</th><th>名称</th><th>备注</th><th></th></tr>
    <c:forEach items="${dslist}" var="ds">
        <tr>
            <td>${ds.id}</td><td><c:out value="${ds.name}"/></td><td><c:out value="${ds.remark}"/></td>
            <td><a href="${pageContext.request.contextPath}/datasource/addPage?id=${ds.id}">编辑</a></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
