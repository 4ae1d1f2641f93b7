<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<h1><spring:message code="famerp.menu.archive"/></h1>
<p><a href="<c:url value='/famerp/document/archive/list?reset'/>"><spring:message code="famerp.reset"/></a></p>
<table border="1">
<tr>
<th><spring:message code="famerp.id"/></th>
<th><spring:message code="famerp.date"/></th>
<th><spring:message code="famerp.category"/></th>
<th><spring:message code="famerp.customer"/></th>
<th><spring:message code="famerp.document_type"/></th>
</tr>
<c:forEach items="${table.rows}" var="row">
<tr>
<td><a href="<c:url value='/famerp/document/archive/${row.id}'/>">${row.id}</a></td>
<td><fmt:formatDate value="${row.creationDate}" pattern="dd.MM.yyyy HH:mm"/></td>
<td><c:out value="${row.category.name}"/></td>
<td><c:out value="${row.customer.name}"/></td>
<td><c:out value="${row.documentType.name}"/></td>
</tr>
</c:forEach>
</table>
</body>
</html>
