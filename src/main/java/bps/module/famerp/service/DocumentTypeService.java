package bps.module.famerp.service;

import bps.core.util.BPException;
import bps.module.famerp.model.DocumentType;

import java.util.List;

public interface DocumentTypeService {
	public void save(DocumentType documentType) throws BPException;

    public DocumentType edit(long id) throws BPException;

    public void delete(long id) throws BPException;

    public List<DocumentType> all() throws BPException;
}
