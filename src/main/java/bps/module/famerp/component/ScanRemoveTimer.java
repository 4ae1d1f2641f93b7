/*
 * Registers a timer listener that reads the current Settings on every run. When old-scan removal
 * is switched on and a keep period is set, it passes the archive service a cutoff time that lies
 * that many days before the run time.
 */
package bps.module.famerp.component;

import bps.core.module.TimerListener;
import bps.module.famerp.model.Settings;
import bps.module.famerp.service.ArchiveService;
import bps.module.famerp.service.SettingsService;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScanRemoveTimer implements TimerListener {
	@Autowired
	private ArchiveService archiveService;
	@Autowired
	private SettingsService settingsService;
	@Override
	public boolean isTime(long runTime) {
		return true;
	}

	@Override
	public void onTimer(long runTime) {
		Settings settings = settingsService.getSettings();
		// Boolean.TRUE.equals treats a null flag as off, and the null check on the keep period
		// keeps the unboxing from failing. Example: a runTime of 10 days in ms with 3 keep days
		// gives a cutoff of 7 days in ms.
		if (Boolean.TRUE.equals(settings.getRemoveOldScans()) && settings.getScanKeepDays() != null)
			archiveService.removeDocuments(runTime - TimeUnit.DAYS.toMillis(settings.getScanKeepDays()));
	}

	@Override
	public boolean isInterruptable() {
		return false;
	}

	@Override
	public String getListenerName() {
		return "FAM_ERP scan remover";
	}
}
