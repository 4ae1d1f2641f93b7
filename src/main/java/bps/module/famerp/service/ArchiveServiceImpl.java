package bps.module.famerp.service;

import bps.core.annotation.SelfAutowired;
import bps.core.repository.CommonRepository;
import bps.core.util.DateUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.repository.BPSFileRepository;
import bps.module.admin.service.EMailService;
import bps.module.famerp.model.Document;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ArchiveServiceImpl implements ArchiveService {
    private Logger            logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private EntityManager     entityManager;
    @Autowired
    private RecognitionService recognitionService;
    @Autowired
    private SettingsService settingsService;
    @SelfAutowired
    private ArchiveService    self;
    @Autowired
    private EMailService eMailService;
    @Autowired
    private CommonRepository  commonRepository;
    @Autowired
    private BPSFileRepository bpsFileRepository;

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void attachArchiveToDocument(long documentId, BPSFile file) {
        bpsFileRepository.save(file);
        Document d = entityManager.find(Document.class, documentId, LockModeType.NONE);
        d.setPdf(file);
        d.setStatus(Document.Status.RECOGNIZED);
    }

    @Override
    public void processDocument(long docId) {
        Document d = commonRepository.getStateful(Document.class, docId,
                new String[]{"scans.file.content"});
        if (d.getStatus() == Document.Status.IMPORTED) {
            try {
                BPSFile f = recognitionService.generatePDF(d);
                self.attachArchiveToDocument(docId, f);
                logger.info("document " + d.getId() + " archived");
            } catch (Exception e) {
                logger.error("Cannot generate pdf for document " + d.getId(), e);
            }
        }
    }

    @Override
    public void removeDocuments(long createdBeforeTimestamp) {
        List<Long> list = entityManager.createQuery("select d.id from " + Document.class.getName() + " d where creationDate<:cd", Long.class).setParameter("cd", new Date(createdBeforeTimestamp)).getResultList();
        logger.info("deleting documents before "+new Date(createdBeforeTimestamp));
        for (Long id : list) {
            self.removeDocument(id);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeDocument(long docId) {
        Document d = entityManager.find(Document.class, docId, LockModeType.NONE);
        if (d != null) {
            logger.info("deleting document id="+d.getId()+" dt="+d.getDocumentType()+" created at "+ DateUtils.formatDate(d.getCreationDate(), false)+" with "+d.getScans().size()+" scans");
            entityManager.remove(d);
        }
    }

    static class ProcessThread extends Thread {

        private Long documentId;
        private ArchiveService archiveService;
        private long startTime;
        private int totalScans;

        public ProcessThread(Long documentId, ArchiveService archiveService) {
            this.documentId = documentId;
            this.archiveService = archiveService;
            this.startTime = System.currentTimeMillis();
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getTotalScans() {
            return totalScans;
        }

        public void setTotalScans(int totalScans) {
            this.totalScans = totalScans;
        }

        public Long getDocumentId() {
            return documentId;
        }

        public void setDocumentId(Long documentId) {
            this.documentId = documentId;
        }

        public ArchiveService getArchiveService() {
            return archiveService;
        }

        public void setArchiveService(ArchiveService archiveService) {
            this.archiveService = archiveService;
        }

        public long getStartTime() {
            return startTime;
        }

        @Override
        public void run() {

            try {
                archiveService.processDocument(documentId);
            } catch (Exception e) {
                LoggerFactory.getLogger(ArchiveServiceImpl.class).error("Cannot process document " + documentId, e);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<Document> getImportList() {
        TypedQuery<Document> q = entityManager.createQuery("select d from " + Document.class.getName() + " d where d.status=:status order by creationDate desc", Document.class);
        q.setParameter("status", Document.Status.IMPORTED);
        q.setLockMode(LockModeType.NONE);
        q.setMaxResults(5);
        List<Document> result = q.getResultList();
        //touch SCANS
        for (Document d : result) {
            d.getScans().size();
        }
        return result;
    }

    private long                        lastNotificationTime = 0;
    private Map<Long, ProcessThread>    parallel             = new HashMap<Long, ProcessThread>();

    @Override
    public void process() {
        List<Document> documentList = self.getImportList();
        int totalScansInProcess = 0;
        Set<Long> toRemove = new HashSet<Long>();
        for (Long id : parallel.keySet()) {
            ProcessThread pt = parallel.get(id);
            if (!pt.isAlive()) {
                toRemove.add(id);
            } else if (System.currentTimeMillis()-pt.getStartTime()>30*60*1000/*30 min*/) {
                try {
                    pt.interrupt();
                } catch (Exception ignore) { }
                toRemove.add(id);
                logger.warn("removing document " + id + " because it is in process more than 30 minutes");
            } else {
                totalScansInProcess+=pt.getTotalScans();
            }
        }
        for (Long removeId : toRemove) {
            parallel.remove(removeId);
        }
        if (documentList.size() > 0 && totalScansInProcess<5) {
            for (Document d : documentList) {
                if (!parallel.containsKey(d.getId()) && totalScansInProcess < 5) {
                    logger.info("start processing document " + d.getId()+ " total scans in process = "+totalScansInProcess+" document has "+d.getScans().size()+" scans");
                    ProcessThread pt = new ProcessThread(d.getId(), self);
                    pt.setTotalScans(d.getScans().size());
                    totalScansInProcess+=pt.getTotalScans();
                    parallel.put(d.getId(), pt);
                    pt.start();
                }
            }
        }

    }
}
