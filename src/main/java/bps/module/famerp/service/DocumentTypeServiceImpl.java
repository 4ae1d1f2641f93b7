package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.module.famerp.model.DocumentType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DocumentTypeServiceImpl implements DocumentTypeService {

    @Autowired
    private CommonRepository commonRepository;
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(DocumentType documentType) throws BPException {
        commonRepository.save(documentType);        
    }

    @Override
    @Transactional(readOnly = true)
    public DocumentType edit(long id) throws BPException {
        return commonRepository.get(DocumentType.class, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(long id) throws BPException {
        commonRepository.delete(DocumentType.class, id);        
    } 

    @Override
    @Transactional(readOnly = true)
    public List<DocumentType> all() throws BPException {
        return commonRepository.all(DocumentType.class);
    }

}
