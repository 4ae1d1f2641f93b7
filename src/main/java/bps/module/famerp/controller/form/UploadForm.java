/*
 * Form-backing bean for a document upload: the chosen category, customer and document type ids,
 * plus the uploaded scan files as BPSFile objects. The accessors do no checks, so any of the ids
 * may be null.
 */
package bps.module.famerp.controller.form;

import bps.module.admin.model.BPSFile;

import java.util.List;

public class UploadForm {
    private Long categoryId;
    private Long customerId;
    private Long documentTypeId;
    private List<BPSFile> scans;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getDocumentTypeId() {
        return documentTypeId;
    }

    public void setDocumentTypeId(Long documentTypeId) {
        this.documentTypeId = documentTypeId;
    }

    public List<BPSFile> getScans() {
        return scans;
    }

    public void setScans(List<BPSFile> scans) {
        this.scans = scans;
    }
}
