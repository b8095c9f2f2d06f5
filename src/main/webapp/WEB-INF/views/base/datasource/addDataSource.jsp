<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>数据源</title></head>
<body>
<h3>数据源</h3>
<form action="${pageContext.request.contextPath}/datasource/add" method="post" onsubmit="return save(this)">
    <c:if test="${dsObj != null}"><input type="hidden" name="id" value="${dsObj.id}"/></c:if>
    名称 <input name="name" value="<c:out value="${dsObj.name}"/>"/><br/>
    备注 <input name="remark" value="<c:out value="${dsObj.remark}"/>"/><br/>
    <input type="submit" value="保存"/>
</form>
<a href="${pageContext.request.contextPath}/datasource/listPage">返回</a>
<script>
function save(form) {
    fetch(form.action, {method: "POST", body: new URLSearchParams(new FormData(form))})
        .then(function (r) { return r.json(); })
        .then(function (ret) { alert(ret.flag ? "保存成功" : ret.msg); });
    return false;
}
</script>
</body>
</html>
