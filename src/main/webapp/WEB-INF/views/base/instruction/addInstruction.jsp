<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>指令</title></head>
<body>
<h3>指令</h3>
<form action="${pageContext.request.contextPath}/instruction/add" method="post" onsubmit="return save(this)">
    <c:if test="${instObj != null}"><input type="hidden" name="id" value="${instObj.id}"/></c:if>
    公司ID <input name="companyId" value="${instObj.companyId}"/><br/>
    指令编号 <input name="instructionCode" value="<c:out value="${instObj.instructionCode}"/>"/><br/>
    指令名称 <input name="instructionName" value="<c:out value="${instObj.instructionName}"/>"/><br/>
    源数据源 <input name="fromDataSource" value="<c:out value="${instObj.fromDataSource}"/>"/><br/>
    源SQL <textarea name="fromDataSourceText" rows="4" cols="80"><c:out value="${instObj.fromDataSourceText}"/></textarea><br/>
    目标数据源 <input name="toDataSource" value="<c:out value="${instObj.toDataSource}"/>"/><br/>
    目标SQL <textarea name="toDataSourceText" rows="4" cols="80"><c:out value="${instObj.toDataSourceText}"/></textarea><br/>
    单条SQL(1是) <input name="isSingle" value="${instObj.isSingle}"/><br/>
    可用(1是) <input name="isAvailable" value="<c:out value="${instObj.isAvailable}"/>"/><br/>
    <input type="submit" value="保存"/>
</form>
<a href="${pageContext.request.contextPath}/instruction/instructionList">返回</a>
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
