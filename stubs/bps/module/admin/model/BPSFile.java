// Stand-in for the host platform, which is not in this repository: a stored file; its guid is assigned when it is stored, its content loads lazily.
package bps.module.admin.model;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class BPSFile {

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private String guid;

    private String name;

    private String mimeType;

    private long size;

    @OneToOne(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private BPSFileContent content;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public BPSFileContent getContent() {
        return content;
    }

    public void setContent(BPSFileContent content) {
        this.content = content;
    }

    public byte[] getBytes() {
        return content == null ? null : content.getBytes();
    }
}
