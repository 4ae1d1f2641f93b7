package bps.module.famerp.service;

import bps.module.admin.model.BPSFile;
import bps.module.famerp.model.Document;

import java.util.List;

public interface ArchiveService {
    public void process();

    void processDocument(long documentId);

    void removeDocuments(long createdBeforeTimestamp);

    void removeDocument(long documentId);

    List<Document> getImportList();

    void attachArchiveToDocument(long documentId, BPSFile file);
}
