/*
 * JPA entity for one scanned page of a document: its position, the stored image file and the
 * owning document. Removing a scan cascades to its file. The background image and the recognized
 * words are transient, so they are never written to the database and exist only on the loaded
 * object.
 */
package bps.module.famerp.model;

import bps.module.admin.model.BPSFile;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

@Entity
public class Scan {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Sort key for Document.scans. The tests check that an upload numbers its pages 0, 1, … in
     * upload order.
     */
    private int pos;

    @OneToOne(cascade = CascadeType.REMOVE)
    private BPSFile file;

    @ManyToOne
    private Document document;

    /**
     * Both transient fields start as null on every freshly loaded scan.
     */
    @Transient
    private BufferedImage background;

    @Transient
    private List<RecognizedWord> words;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public BPSFile getFile() {
        return file;
    }

    public void setFile(BPSFile file) {
        this.file = file;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public BufferedImage getBackground() {
        return background;
    }

    public void setBackground(BufferedImage background) {
        this.background = background;
    }

    public List<RecognizedWord> getWords() {
        return words;
    }

    public void setWords(List<RecognizedWord> words) {
        this.words = words;
    }
}
