<%@ include file="/WEB-INF/views/famerp/header.jspf" %>
<h1><spring:message code="famerp.menu.settings"/></h1>
<c:url var="action" value="/famerp/settings"/>
<form:form modelAttribute="settings" action="${action}" method="post">
<form:errors path="*" element="p" cssClass="error"/>
<p><label><spring:message code="famerp.ftp_url"/> <form:input path="ftpURL"/></label></p>
<p><label><spring:message code="famerp.ftp_login"/> <form:input path="ftpLogin"/></label></p>
<p><label><spring:message code="famerp.ftp_password"/> <form:password path="ftpPassword"/></label></p>
<p><label><spring:message code="famerp.ftp_folder"/> <form:input path="ftpFolder"/></label></p>
<p><label><spring:message code="famerp.scan_emergency_notification_email"/> <form:input path="scanEmergencyNotificationEmail"/></label></p>
<p><label><form:checkbox path="removeOldScans"/> <spring:message code="famerp.remove_old_scans"/></label></p>
<p><label><spring:message code="famerp.scan_keep_days"/> <form:input path="scanKeepDays"/></label></p>
<p><input type="submit" name="save" value="<spring:message code='famerp.save'/>"/></p>
</form:form>
</body>
</html>
