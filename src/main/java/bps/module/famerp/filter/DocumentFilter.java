/*
 * Holds a single criterion, a document status, for filtering document lists.
 */
package bps.module.famerp.filter;

import bps.module.famerp.model.Document;

public class DocumentFilter {
    Document.Status status;

    public Document.Status getStatus() {
        return status;
    }

    public void setStatus(Document.Status status) {
        this.status = status;
    }
}
