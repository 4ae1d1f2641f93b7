<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<c:set var="base" value="/famerp/customer"/>
<c:set var="titleKey" value="famerp.menu.customers"/>
<%@ include file="/WEB-INF/views/famerp/master_list.jspf" %>
