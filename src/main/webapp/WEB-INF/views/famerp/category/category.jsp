<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<c:set var="base" value="/famerp/category"/>
<c:set var="formName" value="category"/>
<c:set var="titleKey" value="famerp.category"/>
<%@ include file="/WEB-INF/views/famerp/master_form.jspf" %>
