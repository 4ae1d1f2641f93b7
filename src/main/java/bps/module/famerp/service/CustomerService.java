package bps.module.famerp.service;

import bps.core.util.BPException;
import bps.module.famerp.model.Customer;

import java.util.List;

public interface CustomerService {
    public void save(Customer customer) throws BPException;

    public Customer edit(long id) throws BPException;

    public void delete(long id) throws BPException;

    public List<Customer> all() throws BPException;
}
