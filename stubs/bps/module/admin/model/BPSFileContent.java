// Stand-in for the host platform, which is not in this repository: the bytes of a stored file.
package bps.module.admin.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

@Entity
public class BPSFileContent {

    @Id
    @GeneratedValue
    private Long id;

    @Lob
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
