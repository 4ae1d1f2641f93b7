/*
 * Admin-only web CRUD for categories: an HTML list of non-deleted rows, a JSON list, a create and
 * edit form, and save and delete through CategoryService. The list filter stays in the session
 * until reset, and save and delete end in redirects to the list.
 */
package bps.module.famerp.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.famerp.filter.CategoryFilter;
import bps.module.famerp.model.Category;
import bps.module.famerp.service.CategoryService;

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
@RequestMapping("/famerp/category")
@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
@SessionAttributes(names = { "famerp_CategoryFilter" })
public class CategoryController {

	@Autowired
	private CommonRepository commonRepository;

	@Autowired
	private CategoryService categoryService;

	// Called only when the session holds no filter yet, such as on the first visit or after a
	// reset.
	@ModelAttribute("famerp_CategoryFilter")
	private CategoryFilter filter() {
		return new CategoryFilter();
	}

	@RequestMapping("/list")
	public String list(@ModelAttribute("famerp_CategoryFilter") CategoryFilter filter, @DefaultOrder(order = "id") Table<Category> table) {
		// Only rows with deleted=false are listed, with id as the default order.
		commonRepository.list(Category.class, table, new Filter().where(Condition.equal("deleted", false)));
		return "famerp/category/categories";
	}

	@RequestMapping("/list.json")
	public ResponseEntity<List<Category>> list() {
		// No deleted condition is passed here, unlike the HTML list.
		return ResponseEntity.ok(commonRepository.all(Category.class));
	}

	@RequestMapping(value = "/list", params = { "reset" })
	public String reset(SessionStatus sessionStatus) {
		// Chosen over the plain /list mapping when a reset parameter is present; setComplete drops
		// the session filter, so the redirect builds a fresh one.
		sessionStatus.setComplete();
		return "redirect:/famerp/category/list";
	}

	@RequestMapping("/{id}")
	public String edit(@PathVariable("id") Long id, Model model) {
		// A missing or unknown id falls back to the list; /add and /list are literal mappings and
		// win over this pattern.
		if (id != null) {
			Category category = commonRepository.get(Category.class, id);
			if (category != null) {
				prepareModel(model, category);
				return "famerp/category/category";
			}
		}
		return "redirect:/famerp/category/list";
	}

	@RequestMapping("/add")
	public String edit(Model model) {
		prepareModel(model, new Category());
		return "famerp/category/category";
	}

	@RequestMapping(value = "", params = { "save" })
	public String save(@ModelAttribute("category") Category category, BindingResult errors, Model model) {

		// Binding errors skip the service; a BPException is written onto the same BindingResult so
		// the form shows it.
		if (!errors.hasErrors()) {

			try {
				categoryService.save(category);
				return "redirect:/famerp/category/list";
			} catch (BPException e) {
				e.describeException(errors);
			}
		}

		prepareModel(model, category);

		return "famerp/category/category";
	}

	@RequestMapping("/delete/{id}")
	public String delete(@PathVariable("id") Long id, RedirectAttributes ra) {
		if (id != null) {
			try {
				categoryService.delete(id);
			} catch (BPException e) {
				// Flash attributes survive the redirect, so the list page can show the error once.
				ra.addFlashAttribute("flasherror", e.getMessage());
			}
		} else {
			ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found"));
		}
		return "redirect:/famerp/category/list";
	}

	private void prepareModel(Model model, Category category) {
		// Same name the save handler binds from.
		model.addAttribute("category", category);
	}

}
