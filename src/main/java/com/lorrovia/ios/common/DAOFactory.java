/*
 * Hands out data-access objects for jobs, job queues, reports, distribution groups and lists,
 * navigation, printers and personalization. Each static getter builds a new implementation object
 * and returns it typed as its interface, so callers depend only on the interface. The factory
 * keeps no state and no cache, so two calls to the same getter return two distinct objects.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistGroupMemberDAO;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistGroupMemberDAOImpl;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAO;
import com.lorrovia.ios.distgroup.distgroup.impl.dao.DistributionGroupDAOImpl;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAO;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListDAOImpl;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListUserDAO;
import com.lorrovia.ios.distgroup.distlist.impl.dao.DistListUserDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAO;
import com.lorrovia.ios.jobs.job.impl.dao.DstGrpUserDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.ExeRptDAO;
import com.lorrovia.ios.jobs.job.impl.dao.ExeRptDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobListDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobListDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepRptDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepRptDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepWrkDAO;
import com.lorrovia.ios.jobs.job.impl.dao.JobStepWrkDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.LibraryWFDAO;
import com.lorrovia.ios.jobs.job.impl.dao.LibraryWFDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.PgmLibDAO;
import com.lorrovia.ios.jobs.job.impl.dao.PgmLibDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.ProgramDAO;
import com.lorrovia.ios.jobs.job.impl.dao.ProgramDAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFile1DAOImpl;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFileOptionsDAO;
import com.lorrovia.ios.jobs.job.impl.dao.WorkFileOptionsDAOImpl;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAO;
import com.lorrovia.ios.jobs.jobqueue.impl.dao.JobQueueDAOImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAO;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupDAOImpl;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupMemberDAO;
import com.lorrovia.ios.jobs.jobqueuegroup.impl.dao.JobQueueGroupMemberDAOImpl;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAO;
import com.lorrovia.ios.jobs.queuedjob.impl.dao.QueuedJobDAOImpl;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAO;
import com.lorrovia.ios.jobs.recjob.impl.dao.RecurringJobDAOImpl;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAO;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDAOImpl;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAO;
import com.lorrovia.ios.jobs.report.impl.dao.DistGroupDetailDAOImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserGroupDetailDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserGroupDetailDAOImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserInfoDAOImpl;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAO;
import com.lorrovia.ios.jobs.report.impl.dao.UserReportDAOImpl;
import com.lorrovia.ios.navigation.impl.dao.ExecutableDAO;
import com.lorrovia.ios.navigation.impl.dao.ExecutableDAOImpl;
import com.lorrovia.ios.p13n.impl.dao.PersonalizationDAO;
import com.lorrovia.ios.p13n.impl.dao.PersonalizationDAOImpl;
import com.lorrovia.ios.printer.impl.dao.PrinterDAO;
import com.lorrovia.ios.printer.impl.dao.PrinterDAOImpl;
import com.lorrovia.ios.printer.impl.dao.PrinterGroupDAO;
import com.lorrovia.ios.printer.impl.dao.PrinterGroupDAOImpl;
import com.lorrovia.ios.printer.impl.dao.UserDAO;
import com.lorrovia.ios.printer.impl.dao.UserDAOImpl;

/**
 * This is the definition of the DAOFactory() class
 * This class provides a central place to determine
 * which DAO implementation to use, how to instantiate, etc...
 * from where DAO object instantiations will occur.
 *
 */
public class DAOFactory{

    /**
     * The constructor does nothing; every getter is static, so callers never need an instance.
     */
    public DAOFactory() {
    }

    /**
     * Changing the concrete class constructed here changes it for every caller that obtains a
     * JobDAO through this method.
     */
    public static JobDAO getJobDAO() {
        return new JobDAOImpl();
    }

    public static JobQueueDAO getJobQueueDAO() {
        return new JobQueueDAOImpl();
    }

    public static JobStepDAO getJobStepDAO() {
        return new JobStepDAOImpl();
    }

    public static JobStepRptDAO getJobStepRptDAO() {
        return new JobStepRptDAOImpl();
    }

    public static JobStepWrkDAO getJobStepWrkDAO() {
        return new JobStepWrkDAOImpl();
    }

    public static ProgramDAO getProgramDAO() {
        return new ProgramDAOImpl();
    }

    /**
     * DstGrpUserDAO comes from the job package and is a separate type from the distribution-list
     * user DAO that getDistListUserDAO returns.
     */
    public static DstGrpUserDAO getDstGrpUserDAO() {
        return new DstGrpUserDAOImpl();
    }

    public static WorkFile1DAO getWorkFile1DAO() {
        return new WorkFile1DAOImpl();
    }

    public static ExecutableDAO getExecutableDAO() {
        return new ExecutableDAOImpl();
    }

    /**
     * A new QueuedJobDAOImpl is created on each call, as in every other getter.
     */
    public static QueuedJobDAO getQueuedJobDAO() {
        return new QueuedJobDAOImpl();
    }

    public static RecurringJobDAO getRecurringJobDAO() {
        return new RecurringJobDAOImpl();
    }

    public static UserReportDAO getUserReportDAO() {
        return new UserReportDAOImpl();
    }

    /**
     * This DistGroupDAO is the report package's type; getDistributionGroupDAO further down returns
     * a different interface from the distgroup package.
     */
    public static DistGroupDAO getDistGroupDAO() {
        return new DistGroupDAOImpl();
    }

    public static JobListDAO getJobListDAO() {
        return new JobListDAOImpl();
    }

    public static UserInfoDAO getUserInfoDAO() {
        return new UserInfoDAOImpl();
    }

    /**
     * Comes from the report package, like getUserInfoDAO and getDistGroupDetailDAO.
     */
    public static UserGroupDetailDAO getUserGroupDetailDAO() {
        return new UserGroupDetailDAOImpl();
    }

    public static DistGroupDetailDAO getDistGroupDetailDAO() {
        return new DistGroupDetailDAOImpl();
    }

    public static PgmLibDAO getPgmLibDAO() {
        return new PgmLibDAOImpl();
    }

    public static LibraryWFDAO getLibraryWFDAO() {
        return new LibraryWFDAOImpl();
    }

    /**
     * WorkFileOptionsDAO is a separate type from WorkFile1DAO, and each has its own getter.
     */
    public static WorkFileOptionsDAO getWorkFileOptionsDAO() {
        return new WorkFileOptionsDAOImpl();
    }

    public static ExeRptDAO getExeRptDAO() {
        return new ExeRptDAOImpl();
    }

    public static PrinterDAO getPrinterDAO() {
        return new PrinterDAOImpl();
    }

    /**
     * The method name is abbreviated, but the interface is PrinterGroupDAO and the object built is
     * PrinterGroupDAOImpl.
     */
    public static PrinterGroupDAO getPrtGrpDAO() {
        return new PrinterGroupDAOImpl();
    }

    /**
     * This UserDAO is imported from the printer package and differs from the UserInfoDAO returned
     * by getUserInfoDAO.
     */
    public static UserDAO getUserDAO() {
        return new UserDAOImpl();
    }

    public static DistListDAO getDistListDAO() {
        return new DistListDAOImpl();
    }

    public static DistListUserDAO getDistListUserDAO() {
        return new DistListUserDAOImpl();
    }
    
    /**
     * The distgroup package's group interface, which is separate from the report package's
     * DistGroupDAO.
     */
    public static DistributionGroupDAO getDistributionGroupDAO() {
        return new DistributionGroupDAOImpl();
    }
    
    public static DistGroupMemberDAO getDistGroupMemberDAO() {
        return new DistGroupMemberDAOImpl();
    }
    
    /**
     * Queue groups and their members each have their own DAO, and each getter returns a new
     * object.
     */
    public static JobQueueGroupDAO getJobQueueGroupDAO() {
        return new JobQueueGroupDAOImpl();
    }
    
    public static JobQueueGroupMemberDAO getJobQueueGroupMemberDAO() {
        return new JobQueueGroupMemberDAOImpl();
    }
    
    /**
     * Like the other getters, this builds a new implementation on each call.
     */
    public static PersonalizationDAO getPersonalizationDAO() {
    	return new PersonalizationDAOImpl();
    }
    
    
}
