package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.module.admin.model.BPSFile;
import bps.module.famerp.filter.ArchiveDocumentFilter;
import bps.module.famerp.filter.DocumentFilter;
import bps.module.famerp.model.Category;
import bps.module.famerp.model.Customer;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.DocumentType;
import bps.module.famerp.model.Scan;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DocumentServiceImpl implements DocumentService {

    @Autowired
    private CommonRepository commonRepository;
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(Long categoryId, Long customerId, Long documentTypeId, List<BPSFile> files) throws BPException {
        Category category = null;
        Customer customer = null;
        DocumentType documentType = null;

        if (categoryId != null) {
            category = commonRepository.get(Category.class, categoryId);
        }
        
        if (customerId != null) {
            customer = commonRepository.get(Customer.class, customerId);
        }
        
        if (documentTypeId != null) {
            documentType = commonRepository.get(DocumentType.class, documentTypeId);
        }
        Document document = new Document();
        document.setCreationDate(new Date());
        document.setStatus(Document.Status.IMPORTED);
        document.setCategory(category);
        document.setCustomer(customer);
        document.setDocumentType(documentType);
        commonRepository.save(document);
        if (files != null && !files.isEmpty()) {
            int pos = 0;
            for (BPSFile file : files) {
                if (file == null)
                    continue;
                commonRepository.save(file);                
                Scan scan = new Scan();
                scan.setPos(pos++);
                scan.setFile(file);
                scan.setDocument(document);
                commonRepository.save(scan);                
            }
        }        
    }

	@Override
	@Transactional(readOnly = true)
	public void list(DocumentFilter filter, Table<Document> table) {
		commonRepository.list(Document.class, table, new Filter().where(Condition.equal("status", filter.getStatus()).ifNotEmpty()));
	}

    @Override
    @Transactional(readOnly = true)
    public void listArchived(ArchiveDocumentFilter filter, Table<Document> table) {
        commonRepository.list(Document.class, table, new Filter().where(Condition.equal("status", filter.getStatus()).ifNotEmpty()));
    }

    @Override
	@Transactional(rollbackFor = Exception.class)
	public void archive(long id) throws BPException {
		Document document = commonRepository.get(Document.class, id);
		if (document == null)
			throw new BPException("DOCUMENT_NOT_FOUND", "famerp.document_not_found", new BPException.WEP[] {});
		document.setStatus(Document.Status.ARCHIVED);
		commonRepository.save(document);
	}

	@Override
	@Transactional(readOnly = true)
	public Document get(long id) throws BPException {
		Document document = commonRepository.get(Document.class, id);
		if (document == null)
			throw new BPException("DOCUMENT_NOT_FOUND", "famerp.document_not_found", new BPException.WEP[] {});
		return document;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(long id) throws BPException {
		commonRepository.delete(Document.class, id);
	}

	@Override
	@Transactional(readOnly = true)
	public BPSFile getPdfFile(long id) throws BPException {
		Document document = commonRepository.get(Document.class, id);
		if (document == null)
			return null;
		return document.getPdf();
	}

	@Override
	@Transactional(readOnly = true)
	public BPSFile getScanFile(long id) throws BPException {
	    Document document = commonRepository.getStateful(Document.class, id);
		if ((document == null) || (document.getScans() == null) || (document.getScans().isEmpty()))
			return null;
        Scan scan = document.getScans().get(0);
		if (scan == null)
		    return null;
		return scan.getFile();
	}
}
