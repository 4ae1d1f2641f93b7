package bps.module.famerp.filter;

import bps.module.famerp.model.Document;

public class ArchiveDocumentFilter {
    Document.Status status;

    public ArchiveDocumentFilter() {
        status = Document.Status.ARCHIVED;
    }

    public Document.Status getStatus() {
        return status;
    }
}
