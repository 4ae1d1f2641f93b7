/*
 * Registers the famerp module with the host platform: its id, version, the two rights, and a menu
 * chosen by those rights. onStart points JNA at the web app's native library folder and then
 * registers three injected timer components with bps, so it needs the autowired fields to be set
 * before it runs.
 */
package bps.module.famerp;

import bps.core.application.ApplicationContextProvider;
import bps.core.component.BPS;
import bps.core.module.Dependency;
import bps.core.module.Module;
import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.famerp.component.FTPUploader;
import bps.module.famerp.component.PDFGenerator;
import bps.module.famerp.component.ScanRemoveTimer;

import com.sun.jna.NativeLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

public class FAMERPModule implements Module {

Logger logger= LoggerFactory.getLogger(getClass());

	public static final String MODULE_ID = "famerp";

	private static final String MODULE_VERSION = "001.000";

	/**
	 * Right names; the controllers test the same strings in their hasRole checks, so renaming one
	 * here must be matched there.
	 */
	public static final String FAM_ERP_ADMIN = "FAM_ERP_ADMIN";
	public static final String FAM_ERP_USER = "FAM_ERP_USER";

	@Autowired
	private BPS bps;

	@Autowired
	private PDFGenerator archiver;

	@Autowired
	private FTPUploader uploader;

	@Autowired
	private ScanRemoveTimer scanRemoveTimer;

	public FAMERPModule() {
	}

	@Override
	public String getId() {
		return MODULE_ID;
	}

	@Override
	public String getVersion() {
		return MODULE_VERSION;
	}

	@Override
	public List<Right> getRights() {
		return Arrays.asList(new Right(FAM_ERP_ADMIN), new Right(FAM_ERP_USER));
	}

	@Override
	public void onStart() {


// The cast below requires the running context to be an AnnotationConfigWebApplicationContext; any
// other kind throws ClassCastException. getRealPath returns null when the container cannot map the
// path to disk, and replace would then throw.
ApplicationContext applicationContext = ApplicationContextProvider.getApplicationContext();
		// Tesseract
String webPath = ((AnnotationConfigWebApplicationContext) applicationContext).getServletContext().getRealPath("/WEB-INF/native");
// String.replace is literal, not a regex: it deletes each backslash-dot pair, so
// C:\app\.\WEB-INF\native becomes C:\app\WEB-INF\native.
String fixedPath = webPath.replace("\\.", "");
logger.info(" tesseract path = "+fixedPath);
		// JNA consults these search paths only when it loads the named library, so they must be
		// added before any Tesseract or Ghostscript call.
		NativeLibrary.addSearchPath("libtesseract305", fixedPath);
		NativeLibrary.addSearchPath("liblept174", fixedPath);
		// Ghostscript
		NativeLibrary.addSearchPath("gsdll64", fixedPath);

		// timer
		bps.addTimerListener(archiver);
		bps.addTimerListener(uploader);
		bps.addTimerListener(scanRemoveTimer);
	}

	@Override
	public void onClose() {

	}

	@Override
	public List<MenuItem> getMenu(User user) {
		List<MenuItem> result = new ArrayList<>();

		// Admins get the documents link and a master-data group; the group entry has no link, and
		// its four children name it as their parent.
		if (user.hasRight(FAM_ERP_ADMIN)) {
			result.add(new MenuItem("famerp.documents", "famerp.menu.documents", "famerp/document/list", new String[] { "famerp/document" }, "famerp"));

			result.add(new MenuItem("famerp.master", "famerp.menu.famerp_master", null, null));
			result.add(new MenuItem("famerp.categories", "famerp.menu.categories", "famerp/category/list", new String[] { "famerp/category" }, "famerp.master"));
			result.add(new MenuItem("famerp.customers", "famerp.menu.customers", "famerp/customer/list", new String[] { "famerp/customer" }, "famerp.master"));
			result.add(new MenuItem("famerp.document_types", "famerp.menu.document_types", "famerp/document_type/list", new String[] { "famerp/document_type" }, "famerp.master"));
			result.add(new MenuItem("famerp.settings", "famerp.menu.settings", "famerp/settings", new String[] { "famerp/settings" }, "famerp.master"));
		}

		// Both roles get the famerp parent entry, which the admin-only documents item above also
		// names as its parent.
		if (user.hasAtLeastRight(FAM_ERP_ADMIN, FAM_ERP_USER)) {
			result.add(new MenuItem("famerp", "famerp.menu.famerp", null, null));
			result.add(new MenuItem("famerp.archive", "famerp.menu.archive", "famerp/document/archive/list", new String[] { "famerp/archive" }, "famerp"));
		}
		return result;
	}

	@Override
	public List<Dependency> getDependencies() {
		// Returns null, not an empty list.
		return null;
	}

}
