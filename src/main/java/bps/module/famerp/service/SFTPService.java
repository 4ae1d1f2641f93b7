package bps.module.famerp.service;

public interface SFTPService {
    public void process();
}
