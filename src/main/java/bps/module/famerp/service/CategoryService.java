package bps.module.famerp.service;

import bps.core.util.BPException;
import bps.module.famerp.model.Category;

import java.util.List;

public interface CategoryService {
	public void save(Category category) throws BPException;

    public Category edit(long id) throws BPException;

    public void delete(long id) throws BPException;
    
    public List<Category> all() throws BPException;
}
