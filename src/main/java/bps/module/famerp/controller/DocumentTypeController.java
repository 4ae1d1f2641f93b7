/*
 * Admin-only maintenance of document types: a session-held filter, an HTML list of rows with
 * deleted=false, a JSON list, a form for create and edit, and save and delete that delegate to
 * DocumentTypeService and redirect back to the list.
 */
package bps.module.famerp.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.famerp.filter.DocumentTypeFilter;
import bps.module.famerp.model.DocumentType;
import bps.module.famerp.service.DocumentTypeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/famerp/document_type")
@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
@SessionAttributes(names = { "famerp_DocumentTypeFilter" })
public class DocumentTypeController {

	@Autowired
	private CommonRepository commonRepository;

	@Autowired
	private DocumentTypeService documentTypeService;

	// Spring calls this only to seed the session attribute; once it is stored, later requests get
	// the session copy until reset.
	@ModelAttribute("famerp_DocumentTypeFilter")
	private DocumentTypeFilter filter() {
		return new DocumentTypeFilter();
	}

	@RequestMapping("/list")
	public String list(@ModelAttribute("famerp_DocumentTypeFilter") DocumentTypeFilter filter, @DefaultOrder(order = "id") Table<DocumentType> table) {
		// Deleted rows are excluded by the explicit condition, with id as the default order.
		commonRepository.list(DocumentType.class, table, new Filter().where(Condition.equal("deleted", false)));
		return "famerp/document_type/document_types";
	}

	@RequestMapping("/list.json")
	public ResponseEntity<List<DocumentType>> list() {
		// JSON endpoint; it passes no deleted condition to the repository.
		return ResponseEntity.ok(commonRepository.all(DocumentType.class));
	}

	@RequestMapping(value = "/list", params = { "reset" })
	public String reset(SessionStatus sessionStatus) {
		// Ends the session attribute so the next /list starts from a new filter.
		sessionStatus.setComplete();
		return "redirect:/famerp/document_type/list";
	}

	@RequestMapping("/{id}")
	public String edit(@PathVariable("id") Long id, Model model) {
		// Returns to the list for a null id or one that matches no document type; /add has its own
		// literal mapping.
		if (id != null) {
			DocumentType documentType = commonRepository.get(DocumentType.class, id);
			if (documentType != null) {
				prepareModel(model, documentType);
				return "famerp/document_type/document_type";
			}
		}
		return "redirect:/famerp/document_type/list";
	}

	@RequestMapping("/add")
	public String edit(Model model) {
		prepareModel(model, new DocumentType());
		return "famerp/document_type/document_type";
	}

	@RequestMapping(value = "", params = { "save" })
	public String save(@ModelAttribute("documentType") DocumentType documentType, BindingResult errors, Model model) {

		// Save runs only with no binding errors; on BPException the errors are attached to the
		// form, which is shown again with the user's input.
		if (!errors.hasErrors()) {

			try {
				documentTypeService.save(documentType);
				return "redirect:/famerp/document_type/list";
			} catch (BPException e) {
				e.describeException(errors);
			}
		}

		prepareModel(model, documentType);

		return "famerp/document_type/document_type";
	}

	@RequestMapping("/delete/{id}")
	public String delete(@PathVariable("id") Long id, RedirectAttributes ra) {
		// Failures reach the list as a flash message: the service's message, or the localized
		// not-found text when no id arrives.
		if (id != null) {
			try {
				documentTypeService.delete(id);
			} catch (BPException e) {
				ra.addFlashAttribute("flasherror", e.getMessage());
			}
		} else {
			ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found"));
		}
		return "redirect:/famerp/document_type/list";
	}

	private void prepareModel(Model model, DocumentType documentType) {
		// Exposed as 'documentType', the name save binds from.
		model.addAttribute("documentType", documentType);
	}

}
