<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<c:set var="base" value="/famerp/document_type"/>
<c:set var="titleKey" value="famerp.menu.document_types"/>
<%@ include file="/WEB-INF/views/famerp/master_list.jspf" %>
