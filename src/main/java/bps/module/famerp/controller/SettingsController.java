/*
 * Web controller under /famerp/settings that only the FAM_ERP_ADMIN role may use. A plain request
 * puts the current settings into the model for the settings view. A request that carries a save
 * parameter binds the submitted form into Settings and stores it.
 */
package bps.module.famerp.controller;

import bps.module.famerp.model.Settings;
import bps.module.famerp.service.SettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/famerp/settings")
@PreAuthorize("hasRole('FAM_ERP_ADMIN')")
public class SettingsController {

	@Autowired
	private SettingsService settingsService;

	@RequestMapping("")
	public String edit(Model model) {
		model.addAttribute("settings", settingsService.getSettings());
		return "famerp/settings/settings";
	}

	/**
	 * When binding fails, the same view is shown again with the user's input and its errors. On
	 * success the response redirects, so reloading the page does not send the form again.
	 */
	@RequestMapping(value = "", params = { "save" })
	public String save(@ModelAttribute("settings") Settings settings, BindingResult errors, Model model) {
		if (!errors.hasErrors()) {
			settingsService.saveSettings(settings);
			return "redirect:/famerp/settings";
		}
		return "famerp/settings/settings";
	}
}
