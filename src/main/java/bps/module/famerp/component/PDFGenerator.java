/*
 * Registers a timer listener that calls ArchiveService.process() on every timer run. Because
 * isTime ignores runTime and always answers true, the timer's own period decides how often
 * processing happens.
 */
package bps.module.famerp.component;

import bps.core.module.TimerListener;
import bps.module.famerp.service.ArchiveService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PDFGenerator implements TimerListener {
	@Autowired
	private ArchiveService archiveService;
	@Override
	public boolean isTime(long runTime) {
		return true;
	}

	@Override
	public void onTimer(long runTime) {
		archiveService.process();
	}

	@Override
	public boolean isInterruptable() {
		return false;
	}

	@Override
	public String getListenerName() {
		return "FAM_ERP pdf generator";
	}
}
