package bps.module.famerp.service;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.famerp.filter.ArchiveDocumentFilter;
import bps.module.famerp.filter.DocumentFilter;
import bps.module.famerp.model.Document;

import java.util.List;

public interface DocumentService {
	public void save(Long categoryId, Long customerId, Long documentTypeId, List<BPSFile> files) throws BPException;

	public void list(DocumentFilter filter, Table<Document> table);

    public void listArchived(ArchiveDocumentFilter filter, Table<Document> table);

	public void archive(long id) throws BPException;
    
    public Document get(long id) throws BPException;

    public void delete(long id) throws BPException;

    public BPSFile getPdfFile(long id) throws BPException;

    public BPSFile getScanFile(long id) throws BPException;
}
