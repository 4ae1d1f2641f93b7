<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<c:set var="base" value="/famerp/customer"/>
<c:set var="formName" value="customer"/>
<c:set var="titleKey" value="famerp.customer"/>
<%@ include file="/WEB-INF/views/famerp/master_form.jspf" %>
