package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.module.famerp.model.Customer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomerServiceImpl implements CustomerService {

    @Autowired
    private CommonRepository commonRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(Customer customer) throws BPException {
        commonRepository.save(customer);        
    }

    @Override
    @Transactional(readOnly = true)
    public Customer edit(long id) throws BPException {
        return commonRepository.get(Customer.class, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(long id) throws BPException {
        commonRepository.delete(Customer.class, id);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Customer> all() throws BPException {
        return commonRepository.all(Customer.class);
    }
}
