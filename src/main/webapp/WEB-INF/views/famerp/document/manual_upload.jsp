<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<h1><spring:message code="famerp.manual_upload"/></h1>
<c:url var="action" value="/famerp/document/upload_document"/>
<form:form modelAttribute="uploadForm" action="${action}" method="post" enctype="multipart/form-data">
<p><label><spring:message code="famerp.category"/>
<form:select path="categoryId"><form:option value="" label=""/><form:options items="${categories}" itemValue="id" itemLabel="name"/></form:select></label></p>
<p><label><spring:message code="famerp.customer"/>
<form:select path="customerId"><form:option value="" label=""/><form:options items="${customers}" itemValue="id" itemLabel="name"/></form:select></label></p>
<p><label><spring:message code="famerp.document_type"/>
<form:select path="documentTypeId"><form:option value="" label=""/><form:options items="${documentTypes}" itemValue="id" itemLabel="name"/></form:select></label></p>
<p><label><spring:message code="famerp.scans"/> <input type="file" name="scans" multiple="multiple"/></label></p>
<p><input type="submit" value="<spring:message code='famerp.upload'/>"/>
<a href="<c:url value='/famerp/document/list'/>"><spring:message code="famerp.menu.documents"/></a></p>
</form:form>
</body>
</html>
