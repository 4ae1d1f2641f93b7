/*
 * Admin-only pages for customers: a session-scoped list filter, a list of rows not marked deleted,
 * a JSON feed of all customers, a form for new or existing customers, and save and delete handled
 * by CustomerService. Successful writes redirect back to the list; failures return to the form or
 * show as a flash message.
 */
package bps.module.famerp.controller;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.MessageUtils;
import bps.module.famerp.filter.CustomerFilter;
import bps.module.famerp.model.Customer;
import bps.module.famerp.service.CustomerService;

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
@RequestMapping("/famerp/customer")
@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
@SessionAttributes(names = { "famerp_CustomerFilter" })
public class CustomerController {

	@Autowired
	private CommonRepository commonRepository;

	@Autowired
	private CustomerService customerService;

	// Runs only when the session has no customer filter, so the same instance is reused across
	// list requests.
	@ModelAttribute("famerp_CustomerFilter")
	private CustomerFilter filter() {
		return new CustomerFilter();
	}

	@RequestMapping("/list")
	public String list(@ModelAttribute("famerp_CustomerFilter") CustomerFilter filter, @DefaultOrder(order = "id") Table<Customer> table) {
		// The repository gets a deleted=false condition; the table is ordered by id by default.
		commonRepository.list(Customer.class, table, new Filter().where(Condition.equal("deleted", false)));
		return "famerp/customer/customers";
	}

	@RequestMapping("/list.json")
	public ResponseEntity<List<Customer>> list() {
		// Returns every customer the repository gives back, with no deleted condition.
		return ResponseEntity.ok(commonRepository.all(Customer.class));
	}

	@RequestMapping(value = "/list", params = { "reset" })
	public String reset(SessionStatus sessionStatus) {
		// Clears the session filter; because this mapping requires the reset parameter, plain
		// /list requests never reach it.
		sessionStatus.setComplete();
		return "redirect:/famerp/customer/list";
	}

	@RequestMapping("/{id}")
	public String edit(@PathVariable("id") Long id, Model model) {
		// An id that matches no customer redirects to the list instead of showing an empty form.
		if (id != null) {
			Customer customer = commonRepository.get(Customer.class, id);
			if (customer != null) {
				prepareModel(model, customer);
				return "famerp/customer/customer";
			}
		}
		return "redirect:/famerp/customer/list";
	}

	@RequestMapping("/add")
	public String edit(Model model) {
		prepareModel(model, new Customer());
		return "famerp/customer/customer";
	}

	@RequestMapping(value = "", params = { "save" })
	public String save(@ModelAttribute("customer") Customer customer, BindingResult errors, Model model) {

		// Validation errors bypass the service, and a BPException is mapped onto the same errors
		// object, so both cases re-render the form with the submitted customer.
		if (!errors.hasErrors()) {
			try {
				customerService.save(customer);
				return "redirect:/famerp/customer/list";
			} catch (BPException e) {
				e.describeException(errors);
			}
		}

		prepareModel(model, customer);

		return "famerp/customer/customer";
	}

	@RequestMapping("/delete/{id}")
	public String delete(@PathVariable("id") Long id, RedirectAttributes ra) {
		if (id != null) {
			try {
				customerService.delete(id);
			} catch (BPException e) {
				// The exception message is carried across the redirect as flasherror.
				ra.addFlashAttribute("flasherror", e.getMessage());
			}
		} else {
			ra.addFlashAttribute("flasherror", MessageUtils.getMessage("errors.not_found"));
		}
		return "redirect:/famerp/customer/list";
	}

	private void prepareModel(Model model, Customer customer) {
		model.addAttribute("customer", customer);
	}

}
