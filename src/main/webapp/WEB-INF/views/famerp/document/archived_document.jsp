<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<h1><spring:message code="famerp.document"/> ${document.id}</h1>
<table border="1">
<tr><th><spring:message code="famerp.date"/></th><td><fmt:formatDate value="${document.creationDate}" pattern="dd.MM.yyyy HH:mm"/></td></tr>
<tr><th><spring:message code="famerp.status"/></th><td><spring:message code="famerp.${document.status}"/></td></tr>
<tr><th><spring:message code="famerp.category"/></th><td><c:out value="${document.category.name}"/></td></tr>
<tr><th><spring:message code="famerp.customer"/></th><td><c:out value="${document.customer.name}"/></td></tr>
<tr><th><spring:message code="famerp.document_type"/></th><td><c:out value="${document.documentType.name}"/></td></tr>
</table>
<p><c:if test="${not empty document.pdf}"><a href="<c:url value='/famerp/document/C${document.id}.pdf'/>"><spring:message code="famerp.pdf"/></a></c:if>
<a href="<c:url value='/famerp/document/archive/list'/>"><spring:message code="famerp.back"/></a></p>
</body>
</html>
