/*
 * Checks the module's wiring on the running host. famerp must be the only loaded module, and its
 * three timers must be registered. The menu must show each entry only to users with the matching
 * rights. Anonymous browsers must be sent to login, while HTTP Basic credentials are accepted.
 */
package bps.module.famerp;

import static bps.module.famerp.Host.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.core.application.ModuleManager;
import bps.core.component.BPS;
import bps.core.module.Module;
import bps.module.famerp.component.FTPUploader;
import bps.module.famerp.component.PDFGenerator;
import bps.module.famerp.component.ScanRemoveTimer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ModuleTest {

    @Test
    void moduleLoadsAndRegistersItsTimers() throws Exception {
        // Starts the host, so the beans looked up below exist.
        Host.url("/");
        // Compares the full list, so any additional module fails the test.
        assertEquals(List.of("famerp"), bean(ModuleManager.class).getModules().stream().map(Module::getId).collect(Collectors.toList()));
        // The registered listeners must be the same instances as the Spring beans for containsAll
        // to hold.
        assertTrue(bean(BPS.class).getTimerListeners().containsAll(List.of(bean(PDFGenerator.class), bean(FTPUploader.class), bean(ScanRemoveTimer.class))));
    }

    @Test
    void menuFollowsTheUsersRights() throws Exception {
        String admin = new Host.Session("admin").get("/").body();
        // Labels are matched between > and <, so each must be the whole text of an element.
        for (String label : List.of("FAM ERP", "Documents", "Master data", "Categories", "Customers", "Document types", "Settings", "Archive"))
            assertTrue(admin.contains(">" + label + "<"), label);
        String user = new Host.Session("user").get("/").body();
        assertTrue(user.contains(">FAM ERP<") && user.contains("famerp/document/archive/list\">Archive<"));
        // The user sees only the archive entry, and any mention of Documents or Master data fails
        // the test.
        assertFalse(user.contains("Documents") || user.contains("Master data"));
    }

    @Test
    void anonymousIsSentToLoginAndBasicLoginWorks() throws Exception {
        // A fresh client without cookies acts as an anonymous visitor. With the text/html Accept
        // header, the expected answer is a redirect to the login page.
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> anonymous = client.send(HttpRequest.newBuilder(URI.create(Host.url("/"))).header("Accept", "text/html").build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(302, anonymous.statusCode());
        assertEquals(Host.url("/login"), anonymous.headers().firstValue("Location").get());
        // The Basic header carries user:user in Base64. Seeing the Archive menu entry proves that
        // the request was authenticated without a session.
        HttpResponse<String> basic = client.send(HttpRequest.newBuilder(URI.create(Host.url("/")))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:user".getBytes())).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(basic.body().contains(">Archive<"));
    }
}
