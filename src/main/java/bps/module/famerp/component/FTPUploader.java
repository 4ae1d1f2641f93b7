/*
 * Timer listener that runs one SFTPService.process pass per callback and reports itself as not
 * interruptable; isTime returns true for any run time, so it adds no schedule of its own.
 */
package bps.module.famerp.component;

import bps.core.module.TimerListener;
import bps.module.famerp.service.SFTPService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FTPUploader  implements TimerListener {
	@Autowired
	private SFTPService sftpService;
	@Override
	public boolean isTime(long runTime) {
		return true;
	}

	@Override
	public void onTimer(long runTime) {
		sftpService.process();
	}

	@Override
	public boolean isInterruptable() {
		return false;
	}

	@Override
	public String getListenerName() {
		return "FAM_ERP ftp uploader";
	}
}
