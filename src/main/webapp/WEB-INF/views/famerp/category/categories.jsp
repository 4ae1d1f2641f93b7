<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<c:set var="base" value="/famerp/category"/>
<c:set var="titleKey" value="famerp.menu.categories"/>
<%@ include file="/WEB-INF/views/famerp/master_list.jspf" %>
