package bps.module.famerp.service;

import bps.core.util.StringUtils;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Settings;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SFTPServiceImpl implements SFTPService {
    private Logger        logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private EntityManager entityManager;
    @Autowired
    private SettingsService settingsService;

    private boolean fileExists(ChannelSftp ftp, String path) throws Exception {
        try {
            ftp.stat(path);
            return true;
        } catch(SftpException se) {
            if (se.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
                return false;
            throw se;
        }
    }

    @Override
    @Transactional(rollbackFor = { Exception.class })
    public void process() {
        //load settings
        Settings settings = settingsService.getSettings();
        if (StringUtils.isEmpty(settings.getFtpURL()))
            return;
        TypedQuery<Document> q = entityManager.createQuery("select d from " + Document.class.getName() + " d where status=:status", Document.class);
        q.setParameter("status", Document.Status.ARCHIVED);
        q.setLockMode(LockModeType.NONE);
        q.setMaxResults(10);
        List<Document> documents = q.getResultList();
        if (documents.size() > 0) {
            logger.info("start uploading " + documents.size() + " documents");
            JSch jsch = new JSch();
            Session session = null;
            Channel sftp = null;
            ChannelSftp ftp = null;
            try {
                session = jsch.getSession(settings.getFtpLogin(), settings.getFtpURL());
                Properties config = new Properties();
                config.put("StrictHostKeyChecking", "no");
                session.setConfig(config);
                session.setPassword(settings.getFtpPassword());
                session.setServerAliveInterval(1000 * 60 /*milliseconds*/);
                session.connect(5000 /*ms*/);
                sftp = session.openChannel("sftp");
                sftp.connect();
                ftp = (ChannelSftp) sftp;
                logger.info("connected to FTP");
            } catch (Exception e) {
                logger.error("Cannot connect to FTP: " + e.getMessage(), e);
            }
            if (ftp != null) {
                for (Document d : documents) {
                    entityManager.lock(d, LockModeType.PESSIMISTIC_READ);
                    logger.info("uploading document "+d.getId());
                    if (d.getStatus() == Document.Status.ARCHIVED) {
                        try {
                            ftp.put(new ByteArrayInputStream(d.getPdf().getBytes()), settings.getFtpFolder() + "/C" + d.getId() + ".pdf");
                            //xml
                            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                                    "<document>\n" +
                                    "  <fields>\n" +
                                    "    <field id=\"Counter\" type=\"String\">C" + d.getId() + "</field>\n" +
                                    "  </fields>\n" +
                                    "  <tables />\n" +
                                    "  <media />\n" +
                                    "</document>";
                            ftp.put(new ByteArrayInputStream(xml.getBytes()), settings.getFtpFolder() + "/C" + d.getId() + ".xml");
                            d.setStatus(Document.Status.UPLOADED);
                            logger.info("document "+d.getId()+" uploaded");
                        } catch (Exception e) {
                            logger.error("Cannot upload file to FTP: " + e.getMessage(), e);
                        }
                    }                    
                    entityManager.lock(d, LockModeType.NONE);
                    entityManager.flush();
                }
            }
            logger.info("finish uploading "+documents.size()+" documents");
        }
    }
}
