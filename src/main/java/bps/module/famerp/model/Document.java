/*
 * JPA entity for one document: its creation time, its processing status, links to category,
 * customer and document type, its ordered scans and the generated PDF. Each scan points back
 * through its document field, and the scans load sorted by pos. Removing a Document cascades to
 * its scans and its PDF file, and each Scan cascades on to its own file. The status is stored by
 * enum name, so renaming a constant leaves existing rows unreadable, while reordering the
 * constants is harmless.
 */
package bps.module.famerp.model;

import bps.module.admin.model.BPSFile;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Document {

    /**
     * The tests show the path a document takes: an upload starts at IMPORTED, the timer's
     * recognition moves it to RECOGNIZED, and the to_archive request sets ARCHIVED.
     */
    public enum Status {
        IMPORTED, RECOGNIZED, ARCHIVED, UPLOADED
    }

    @Id
    @GeneratedValue
    private Long id;

    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;

    @Enumerated(EnumType.STRING)
    private Status status;

    @ManyToOne
    private Category category;

    @ManyToOne
    private Customer customer;

    @ManyToOne
    private DocumentType documentType;

    /**
     * mappedBy makes Scan.document the owning side, so a scan joins this list through its own
     * document field. The REMOVE cascade is what deletes the scan files when the document is
     * deleted, as DocumentTest checks with a 404.
     */
    @OneToMany(mappedBy = "document", cascade = CascadeType.REMOVE)
    @OrderBy("pos")
    private List<Scan> scans;

    /**
     * The document owns its PDF file, so deleting the document deletes that file as well.
     */
    @OneToOne(cascade = CascadeType.REMOVE)
    private BPSFile pdf;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public List<Scan> getScans() {
        return scans;
    }

    public void setScans(List<Scan> scans) {
        this.scans = scans;
    }

    public BPSFile getPdf() {
        return pdf;
    }

    public void setPdf(BPSFile pdf) {
        this.pdf = pdf;
    }
}
