/*
 * Web entry points for documents, open to both famerp roles except upload and delete, which are
 * admin-only. They list documents with a status choice, list and show archived documents, move a
 * document to the archive, and take manual uploads of scans with a category, customer and document
 * type. A document's PDF or scan is served by forwarding to the /files handler with the file's
 * guid. Two filters, one per list, are held in the session until reset.
 */
package bps.module.famerp.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.admin.model.BPSFile;
import bps.module.famerp.controller.form.UploadForm;
import bps.module.famerp.filter.ArchiveDocumentFilter;
import bps.module.famerp.filter.DocumentFilter;
import bps.module.famerp.model.Document;
import bps.module.famerp.service.CategoryService;
import bps.module.famerp.service.CustomerService;
import bps.module.famerp.service.DocumentService;
import bps.module.famerp.service.DocumentTypeService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

@Controller
@RequestMapping("/famerp/document")
@PreAuthorize("hasRole('FAM_ERP_ADMIN') or hasRole('FAM_ERP_USER')")
@SessionAttributes(names = { "famerp_DocumentFilter", "famerp_ArchiveDocumentFilter" })
public class DocumentController {

	@Autowired
	private DocumentService documentService;

	@Autowired
	private CategoryService categoryService;

	@Autowired
	private CustomerService customerService;

	@Autowired
	private DocumentTypeService documentTypeService;

	@ModelAttribute("famerp_DocumentFilter")
	private DocumentFilter documentFilter() {
		return new DocumentFilter();
	}

	@ModelAttribute("famerp_ArchiveDocumentFilter")
	private ArchiveDocumentFilter archiveDocumentFilter() {
		return new ArchiveDocumentFilter();
	}

	@RequestMapping("/list")
	public String list(@ModelAttribute("famerp_DocumentFilter") DocumentFilter filter, @DefaultOrder(order = "creationDate", asc = false, name = "famerp_documents_table") Table<Document> table, Model model) {

		// The status options are built on each request from three Document.Status values, each
		// labelled with its localized famerp.<STATUS> message.
		List<IdLabel> statuses = new ArrayList<>();
		statuses.add(new IdLabel(Document.Status.IMPORTED.toString(), MessageUtils.getMessage("famerp.IMPORTED")));
		statuses.add(new IdLabel(Document.Status.RECOGNIZED.toString(), MessageUtils.getMessage("famerp.RECOGNIZED")));
		statuses.add(new IdLabel(Document.Status.ARCHIVED.toString(), MessageUtils.getMessage("famerp.ARCHIVED")));

		model.addAttribute("statuses", statuses);

		// DocumentService receives the session filter and the table; newest creationDate comes
		// first by default.
		documentService.list(filter, table);
		return "famerp/document/documents";
	}

	@RequestMapping(value = "/list", params = { "reset" })
	public String reset(SessionStatus sessionStatus) {
		// setComplete clears both session filters declared on this controller, not only the
		// document list one.
		sessionStatus.setComplete();
		return "redirect:/famerp/document/list";
	}

	@RequestMapping("/manual_upload")
	public String manualUpload(Model model) throws BPException {
		// Supplies the option lists and an empty form for the upload page.
		model.addAttribute("categories", categoryService.all());
		model.addAttribute("customers", customerService.all());
		model.addAttribute("documentTypes", documentTypeService.all());
		model.addAttribute("uploadForm",new UploadForm());
		return "famerp/document/manual_upload";
	}


	// The method-level rule replaces the class-level one here, limiting uploads to admins.
	@RequestMapping("/upload_document")
	@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
	public String uploadDocument(@ModelAttribute UploadForm uploadForm, BindingResult errors) throws BPException {
		// Passes the chosen ids and the uploaded scans to the service, then returns to the upload
		// page.
		documentService.save(uploadForm.getCategoryId(), uploadForm.getCustomerId(),uploadForm.getDocumentTypeId(), uploadForm.getScans());
		return "redirect:/famerp/document/manual_upload";
	}

	// The id is taken from the name, so /famerp/document/C42.pdf serves document 42.
	@RequestMapping("/C{id}.pdf")
	public String pdf(@PathVariable("id") Long id, HttpServletRequest request) throws BPException {

		// With no PDF file the guid stays the text 'null', and the forward still happens.
		String guid = "null";
		BPSFile pdf = documentService.getPdfFile(id);

		if (pdf != null) {
			guid = pdf.getGuid();
		}

		// Request attributes are shared across a forward, so the /files handler sees this flag.
		request.setAttribute("forwarded", true);
		return "forward:/files/" + guid + "?inline";
	}

	@RequestMapping("/{id}/scan")
	public String scans(@PathVariable("id") Long id, HttpServletRequest request) throws BPException {

		String guid = "null";
		// Same forward as pdf, using the document's scan file instead.
		BPSFile scan = documentService.getScanFile(id);

		if (scan != null) {
			guid = scan.getGuid();
		}

		request.setAttribute("forwarded", true);
		return "forward:/files/" + guid + "?inline";
	}

	@RequestMapping("/delete/{documentId}")
	@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
	public String delete(@PathVariable("documentId") Long documentId) throws BPException {
		documentService.delete(documentId);
		return "redirect:/famerp/document/list";
	}

	@RequestMapping("/archive/list")
	public String archiveList(@ModelAttribute("famerp_ArchiveDocumentFilter") ArchiveDocumentFilter filter, @DefaultOrder(order = "creationDate", asc = false, name = "famerp_documents_table") Table<Document> table, Model model) {
		documentService.listArchived(filter, table);
		return "famerp/document/archived_documents";
	}

	@RequestMapping("/to_archive/{documentId}")
	public String archive(@PathVariable("documentId") Long documentId) throws BPException {
		// Open to both roles; after archiving, the user lands on the archive list.
		documentService.archive(documentId);
		return "redirect:/famerp/document/archive/list";
	}

	@RequestMapping("/archive/{documentId}")
	public String viewInArchive(@PathVariable("documentId") Long documentId, Model model) throws BPException {
		// Puts the document from the service under 'document' for the archived document view.
		model.addAttribute("document", documentService.get(documentId));
		return "famerp/document/archived_document";
	}

	@RequestMapping(value = "/archive/list", params = { "reset" })
	public String resetArchive(SessionStatus sessionStatus) {
		// Clears both session filters, the same as the main list's reset.
		sessionStatus.setComplete();
		return "redirect:/famerp/document/archive/list";
	}

}
