// Stand-in for the host platform, which is not in this repository: the home page (each module's menu for the logged-in user)
// and the stored files at /files/{guid} (inline with ?inline, else as an attachment).
package bps.core.application;

import bps.core.repository.CommonRepository;
import bps.core.util.MenuItem;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

@Controller
public class HostController {

    @Autowired
    private ModuleManager moduleManager;

    @Autowired
    private CommonRepository commonRepository;

    @GetMapping(value = "/", produces = "text/html;charset=UTF-8")
    @ResponseBody
    public String home(HttpServletRequest request) {
        User user = new User(SecurityContextHolder.getContext().getAuthentication());
        List<MenuItem> items = moduleManager.getModules().stream().flatMap(m -> m.getMenu(user).stream()).collect(Collectors.toList());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>" + HtmlUtils.htmlEscape(MessageUtils.getMessage("home.title")) + "</h1>");
        menu(html, items, null, request.getContextPath());
        return html.append("<p><a href=\"logout\">").append(HtmlUtils.htmlEscape(MessageUtils.getMessage("home.logout"))).append("</a></p></body></html>").toString();
    }

    private void menu(StringBuilder html, List<MenuItem> items, String parentId, String contextPath) {
        List<MenuItem> children = items.stream().filter(i -> Objects.equals(i.getParentId(), parentId)).collect(Collectors.toList());
        if (children.isEmpty())
            return;
        html.append("<ul>");
        for (MenuItem item : children) {
            String label = HtmlUtils.htmlEscape(MessageUtils.getMessage(item.getLabelKey()));
            html.append("<li>").append(item.getUrl() == null ? label : "<a href=\"" + contextPath + "/" + item.getUrl() + "\">" + label + "</a>");
            menu(html, items, item.getId(), contextPath);
            html.append("</li>");
        }
        html.append("</ul>");
    }

    @RequestMapping("/files/{guid}")
    public ResponseEntity<byte[]> file(@PathVariable("guid") String guid, HttpServletRequest request) {
        BPSFile file = commonRepository.getStateful(BPSFile.class, guid, new String[] { "content" });
        if (file == null)
            return ResponseEntity.notFound().build();
        ContentDisposition disposition = ContentDisposition.builder(request.getParameter("inline") != null ? "inline" : "attachment")
                .filename(file.getName(), StandardCharsets.UTF_8).build();
        return ResponseEntity.ok()
                .contentType(file.getMimeType() == null ? MediaType.APPLICATION_OCTET_STREAM : MediaType.parseMediaType(file.getMimeType()))
                .header(HttpHeaders.CONTENT_DISPOSITION, disposition.toString()).body(file.getBytes());
    }
}
