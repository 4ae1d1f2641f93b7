<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<c:set var="base" value="/famerp/document_type"/>
<c:set var="formName" value="documentType"/>
<c:set var="titleKey" value="famerp.document_type"/>
<%@ include file="/WEB-INF/views/famerp/master_form.jspf" %>
