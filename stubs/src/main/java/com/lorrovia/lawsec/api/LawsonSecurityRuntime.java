/*
 * Stand-in for the security server's runtime of one user (in one data area, or for the
 * environment): answers "is it secured" (true = no access) from the rules of stub-security.txt;
 * everything no rule denies is granted. Kinds of rule used here:
 *   datasource <dataArea> *            printer <printer> *        systemcode <code> *
 *   jobqueue <queue> *                 table <table> <actions>    field <table> <fields>
 *   token <token> <actions>            tokenfield <token> <fields>
 *   tab <token> <tabs>                 executable <name> <actions>
 *   user <user> <actions>              element <element> <values> (group values joined by /)
 *   job <owner> <job names>            report <owner> <job names>
 *   queuedjob <job number> <actions>   system <object> <system code>
 *   alias <COMPANY|PROCESS-LEVEL> <fields>
 */
package com.lorrovia.lawsec.api;

import com.lorrovia.lawsec.api.job.Job;
import com.lorrovia.lawsec.api.job.JobStep;
import com.lorrovia.lawsec.api.job.Report;
import com.lorrovia.lawsec.util.LocalizedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LawsonSecurityRuntime
{
    /** Restriction types answered by get*RestrictionType. */
    public static final int ACCESS_DENIED = 4;
    public static final int FULL_ACCESS = 5;
    public static final int RESTRICTED_ACCESS = 6;

    private final SecuritySettings m_settings;
    private final String m_user;
    private final String m_dataArea;
    private boolean m_audit = true;
    private boolean m_released;

    LawsonSecurityRuntime(SecuritySettings settings, String user, String dataArea)
    {
        m_settings = settings;
        m_user = user;
        m_dataArea = dataArea;
    }

    void release()
    {
        m_released = true;
    }

    private void checkOpen() throws LocalizedException
    {
        if (m_released)
        {
            throw new LocalizedException("Security runtime of " + m_user + " used after its return");
        }
    }

    private boolean denies(String kind, String name, String value) throws LocalizedException
    {
        checkOpen();
        return m_settings.denies(m_user, kind, name, value);
    }

    public String getUserName()
    {
        return m_user;
    }

    public String getDataSourceName()
    {
        return m_dataArea;
    }

    /** The context requests of this runtime are evaluated in: its data area. */
    public Object getContext()
    {
        return m_dataArea;
    }

    /** Auditing has no record in the stand-in; the flag is kept for the caller to reset. */
    public void setAudit(boolean audit)
    {
        m_audit = audit;
    }

    public boolean isDataSourceSecured() throws LocalizedException
    {
        return m_dataArea != null && denies("datasource", m_dataArea, null);
    }

    public boolean isSystemCodeSecured(String systemCode) throws LocalizedException
    {
        return systemCode != null && systemCode.length() > 0
                && denies("systemcode", systemCode, null);
    }

    public boolean isPrinterSecured(String printer) throws LocalizedException
    {
        return denies("printer", printer, null);
    }

    public boolean isJobQueueSecured(String jobQueue) throws LocalizedException
    {
        return denies("jobqueue", jobQueue, null);
    }

    public boolean isTableSecured(String table, String action) throws LocalizedException
    {
        return isDataSourceSecured() || denies("table", table, action);
    }

    /** Secured for every action: only a rule listing * denies the token as such. */
    public boolean isTokenSecured(String token) throws LocalizedException
    {
        checkOpen();
        return isDataSourceSecured() || m_settings.deniesAll(m_user, "token", token);
    }

    public boolean isTokenSecured(String token, String action) throws LocalizedException
    {
        return isDataSourceSecured() || denies("token", token, action);
    }

    public boolean isUserSecured(String user, String action) throws LocalizedException
    {
        return denies("user", user, action);
    }

    public boolean isExecutableSecured(String executable) throws LocalizedException
    {
        checkOpen();
        return m_settings.deniesAll(m_user, "executable", executable);
    }

    public boolean isExecutableSecured(String executable, String action) throws LocalizedException
    {
        return denies("executable", executable, action);
    }

    public boolean isJobSecured(String owner, String jobName) throws LocalizedException
    {
        return denies("job", owner, jobName);
    }

    /** A job is secured by a job rule or when one of its steps runs a token denied outright. */
    public boolean isJobSecured(Job job) throws LocalizedException
    {
        if (isJobSecured(job.getJobOwner(), job.getJobName()))
        {
            return true;
        }
        for (JobStep step = job.getNextJobStep(); step != null; step = job.getNextJobStep())
        {
            if (step.getToken() != null && m_settings.deniesAll(m_user, "token", step.getToken()))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isJobSecuredByToken(String owner, String jobName, String token)
            throws LocalizedException
    {
        return isJobSecured(owner, jobName)
                || (token != null && m_settings.deniesAll(m_user, "token", token));
    }

    public boolean isQueuedJobSecured(String jobNumber, String action) throws LocalizedException
    {
        return denies("queuedjob", jobNumber, action);
    }

    public boolean isReportSecured(Report report) throws LocalizedException
    {
        return denies("report", report.getReportOwner(), report.getJobName());
    }

    public boolean isElementSecured(String element, String systemCode, String action, String value)
            throws LocalizedException
    {
        return value != null && denies("element", element, value);
    }

    public boolean isElementGroupSecured(String group, String systemCode, String action, List values)
            throws LocalizedException
    {
        StringBuilder joined = new StringBuilder();
        for (Iterator it = values.iterator(); it.hasNext();)
        {
            joined.append(String.valueOf(it.next()).trim());
            if (it.hasNext())
            {
                joined.append('/');
            }
        }
        return denies("element", group, joined.toString());
    }

    public int getTableRestrictionType(String table, String action) throws LocalizedException
    {
        if (isTableSecured(table, action))
        {
            return ACCESS_DENIED;
        }
        return getSecuredTableFields(table).isEmpty() ? FULL_ACCESS : RESTRICTED_ACCESS;
    }

    public int getTokenRestrictionType(String token, String action) throws LocalizedException
    {
        if (isTokenSecured(token, action))
        {
            return ACCESS_DENIED;
        }
        return getSecuredTokenFields(token).isEmpty() ? FULL_ACCESS : RESTRICTED_ACCESS;
    }

    /** {fields secured outright, fields secured on conditions}; the stand-in has no conditions. */
    public Set[] getRestrictedTableFields(String table, String action) throws LocalizedException
    {
        return new Set[] { getSecuredTableFields(table), new HashSet() };
    }

    public Set[] getRestrictedTokenFields(String token, String action) throws LocalizedException
    {
        return new Set[] { getSecuredTokenFields(token), new HashSet() };
    }

    public Set getSecuredTableFields(String table) throws LocalizedException
    {
        checkOpen();
        return m_settings.values(m_user, "field", table);
    }

    public Set getSecuredTokenFields(String token) throws LocalizedException
    {
        checkOpen();
        return m_settings.values(m_user, "tokenfield", token);
    }

    /** Those of the tabs that a tab rule of the token lists. */
    public String[] getSecuredTokenTabs(String token, String[] tabs) throws LocalizedException
    {
        List<String> secured = new ArrayList<String>();
        for (int i = 0; i < tabs.length; i++)
        {
            if (denies("tab", token, tabs[i]))
            {
                secured.add(tabs[i]);
            }
        }
        return secured.toArray(new String[secured.size()]);
    }

    public SecurableObjectDescriptor getSecObjectDescriptor(SecurableObjectSpec spec)
            throws LocalizedException
    {
        String name = spec.getProperty("OBJECT_NAME");
        checkOpen();
        Set<String> systems = m_settings.values(m_user, "system", name);
        Map<String, Set<String>> aliases = new LinkedHashMap<String, Set<String>>();
        for (int i = 0; i < SecurableObjectDescriptor.ALIASED_ELEMENTS.length; i++)
        {
            String element = SecurableObjectDescriptor.ALIASED_ELEMENTS[i];
            Set<String> fields = m_settings.values(m_user, "alias", element);
            if (!fields.isEmpty())
            {
                aliases.put(element, fields);
            }
        }
        return new SecurableObjectDescriptor(systems.isEmpty() ? "" : systems.iterator().next(),
                aliases);
    }

    public LawsonSecurityRequest newRequest(SecurableObjectSpec object, SecurityEvalSpec eval)
    {
        return new LawsonSecurityRequest(this, object, eval);
    }
}
