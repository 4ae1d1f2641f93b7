package bps.module.famerp.service;

import bps.module.admin.model.BPSFile;
import bps.module.famerp.model.Document;

public interface RecognitionService {
	public BPSFile generatePDF(final Document document) throws Exception;
}
