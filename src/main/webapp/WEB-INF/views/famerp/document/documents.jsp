<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<h1><spring:message code="famerp.menu.documents"/></h1>
<p><a href="<c:url value='/famerp/document/manual_upload'/>"><spring:message code="famerp.manual_upload"/></a></p>
<form method="get" action="<c:url value='/famerp/document/list'/>">
<select name="status">
<option value=""><spring:message code="famerp.all"/></option>
<c:forEach items="${statuses}" var="s">
<option value="${s.id}" ${s.id == famerp_DocumentFilter.status ? 'selected' : ''}><c:out value="${s.label}"/></option>
</c:forEach>
</select>
<input type="submit" value="<spring:message code='famerp.filter'/>"/>
<a href="<c:url value='/famerp/document/list?reset'/>"><spring:message code="famerp.reset"/></a>
</form>
<table border="1">
<tr>
<th><spring:message code="famerp.id"/></th>
<th><spring:message code="famerp.date"/></th>
<th><spring:message code="famerp.status"/></th>
<th><spring:message code="famerp.category"/></th>
<th><spring:message code="famerp.customer"/></th>
<th><spring:message code="famerp.document_type"/></th>
<th></th>
</tr>
<c:forEach items="${table.rows}" var="row">
<tr>
<td>${row.id}</td>
<td><fmt:formatDate value="${row.creationDate}" pattern="dd.MM.yyyy HH:mm"/></td>
<td><spring:message code="famerp.${row.status}"/></td>
<td><c:out value="${row.category.name}"/></td>
<td><c:out value="${row.customer.name}"/></td>
<td><c:out value="${row.documentType.name}"/></td>
<td><a href="<c:url value='/famerp/document/${row.id}/scan'/>"><spring:message code="famerp.scan"/></a>
<c:if test="${not empty row.pdf}"><a href="<c:url value='/famerp/document/C${row.id}.pdf'/>"><spring:message code="famerp.pdf"/></a></c:if>
<a href="<c:url value='/famerp/document/to_archive/${row.id}'/>"><spring:message code="famerp.to_archive"/></a>
<a href="<c:url value='/famerp/document/delete/${row.id}'/>"><spring:message code="famerp.delete"/></a></td>
</tr>
</c:forEach>
</table>
</body>
</html>
