package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.module.famerp.model.Category;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CategoryServiceImpl implements CategoryService {

    @Autowired
    private CommonRepository commonRepository;
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(Category category) throws BPException {
        commonRepository.save(category);        
    }

    @Override
    @Transactional(readOnly = true)
    public Category edit(long id) throws BPException {
        return commonRepository.get(Category.class, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(long id) throws BPException {
        commonRepository.delete(Category.class, id);        
    } 

    @Override
    @Transactional(readOnly = true)
    public List<Category> all() throws BPException {
        return commonRepository.all(Category.class);
    }
}
